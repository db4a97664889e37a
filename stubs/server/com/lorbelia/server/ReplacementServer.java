/*
 * Stands in for the app's REST back end, which cannot be had: an in-memory server on the JDK's
 * HttpServer, bound to 127.0.0.1, serving every API the app calls under its base-URL prefix
 * (token/, user/, alert/, file/, fleet/, geo/, groups/, notifications/, security-api/).
 */
package com.lorbelia.server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start it with {@link #start(int)} and point the app at {@link #getRoot()} (system property
 * "api.root"). All state lives in memory and every answer is made from it. The public methods
 * below seed and inspect what a test cannot reach through the API.
 */
public final class ReplacementServer {
    /** One endpoint: answers null (204), a {@link Wire.Reply}, or an object sent as JSON (200). */
    interface Handler {
        Object handle(Wire.Req request);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    final Tokens tokens = new Tokens(this);
    final Accounts accounts = new Accounts(this);
    final Notifications notifications = new Notifications(this);
    final Geo geo = new Geo(this);
    final Fleet fleet = new Fleet(this);
    final Alerts alerts = new Alerts(this);
    final Groups groups = new Groups(this);
    final SecurityObjects security = new SecurityObjects(this);

    private final List<Route> mRoutes = new ArrayList<>();
    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private long mLastId;

    private ReplacementServer(int port) throws IOException {
        tokens.register();
        accounts.register();
        new Files(this).register();
        notifications.register();
        geo.register();
        fleet.register();
        alerts.register();
        groups.register();
        security.register();
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ReplacementServer");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 at {@code port}, or at a free port when it is 0. */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port);
        server.mHttp.start();
        return server;
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** "http://127.0.0.1:&lt;port&gt;/", the value of the "api.root" system property. */
    public String getRoot() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    // ---- seeding and inspection ----

    /** Adds an account and returns its user id. An unconfirmed one gets an SMS code at once. */
    public synchronized String addAccount(String login, String password, String phone,
                                          String firstName, String lastName, boolean confirmed) {
        return accounts.add(login, password, phone, firstName, lastName, confirmed);
    }

    /** The SMS confirmation code last issued for a login (the real server texts it), or null. */
    public synchronized String getSmsCode(String login) {
        return accounts.require(login).smsCode;
    }

    /** Lets every token of a login run out now, so its next call answers 401. */
    public synchronized void expireTokens(String login) {
        tokens.expireAll(accounts.require(login).id);
    }

    /** How many fleet items a login may own; one more answers 402 {"error":"Insufficient funds"}. */
    public synchronized void setFleetLimit(String login, int maxItems) {
        fleet.setLimit(accounts.require(login).id, maxItems);
    }

    /** Adds a position to a geo id's track (a fleet item's geoId, for instance). */
    public synchronized void addPosition(String geoId, double latitude, double longitude, long timeMs) {
        Geo.Loc loc = new Geo.Loc();
        loc.latitude = latitude;
        loc.longitude = longitude;
        loc.time = timeMs;
        geo.add(geoId, loc);
    }

    /** Adds a guarded, disarmed security object for a login and returns its id. */
    public synchronized int addSecurityObject(String login, String name, String address) {
        return security.add(accounts.require(login).id, name, address);
    }

    /** Logs a Contact ID event (code, qualifier) on an object, as the monitoring station would. */
    public synchronized void addSecurityEvent(int objectId, long timeMs, int code, int qualifier, int zone) {
        security.addEvent(objectId, timeMs, code, qualifier, zone);
    }

    /** Gives an object a thermostat with these readings and target. */
    public synchronized void setTemperatures(int objectId, float inside, float outside, float target) {
        security.setTemperatures(objectId, inside, outside, target);
    }

    /** Adds a response unit for a login (deviceId may be null) and returns the unit id. */
    public synchronized String addGroupUnit(String login, String organization, String deviceId) {
        return groups.addUnit(accounts.require(login).id, organization, deviceId);
    }

    /** Raises a pending alarm for a unit and returns the unit alarm id. */
    public synchronized String addUnitAlarm(String unitId, String reason, String details, String phone,
                                            double latitude, double longitude) {
        return groups.addUnitAlarm(unitId, reason, details, phone, latitude, longitude);
    }

    /** The FCM data map of the login's latest notification (what a push would carry), or null. */
    public synchronized Map<String, String> getLastPush(String login) {
        return notifications.lastPush(accounts.require(login).id);
    }

    /** The delivery state ("Received", "Seen") reported for a message, or null. */
    public synchronized String getDeliveryState(long messageId) {
        return notifications.deliveryState(messageId);
    }

    /** The Firebase token sent for a login's device (SignIn's DeviceId), or null. */
    public synchronized String getFirebaseToken(String login, String deviceId) {
        return notifications.firebaseToken(accounts.require(login).id, deviceId);
    }

    /** Time of the last heartbeat of an alert handle's device, or null. */
    public synchronized Long getLastHeartbeat(String device) {
        return alerts.lastHeartbeat(device);
    }

    // ---- routing ----

    void on(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method, pattern, handler));
    }

    String newId() {
        return String.format("%06d", ++mLastId);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Wire.Req req = new Wire.Req(ex);
            Object out;
            synchronized (this) {
                out = route(req, ex.getRequestURI().getRawPath()).handle(req);
            }
            if (out instanceof Wire.Reply) {
                Wire.Reply reply = (Wire.Reply) out;
                status = reply.status;
                type = reply.contentType;
                bytes = reply.bytes;
            } else {
                status = out == null ? 204 : 200;
                bytes = out == null ? null : Wire.GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Wire.Fail f) {
            status = f.status;
            bytes = f.body == null ? null : f.body.getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            boolean bad = e instanceof IllegalArgumentException || e instanceof IllegalStateException
                    || e instanceof UnsupportedOperationException || e instanceof JsonParseException;
            Wire.Fail f = Wire.error(bad ? 400 : 500, String.valueOf(e.getMessage()));
            status = f.status;
            bytes = f.body.getBytes(StandardCharsets.UTF_8);
        }
        if (bytes != null)
            ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null)
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        ex.close();
    }

    /** First route whose method and segments match; "{name}" segments become path parameters. */
    private Handler route(Wire.Req req, String rawPath) {
        String[] parts = rawPath.replaceAll("^/+|/+$", "").split("/");
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            if (route.parts.length != parts.length)
                continue;
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++)
                match = route.parts[i].startsWith("{") || route.parts[i].equalsIgnoreCase(parts[i]);
            if (!match)
                continue;
            pathKnown = true;
            if (!route.method.equals(req.method))
                continue;
            for (int i = 0; i < parts.length; i++)
                if (route.parts[i].startsWith("{"))
                    req.params.put(route.parts[i].substring(1, route.parts[i].length() - 1), Wire.decode(parts[i]));
            return route.handler;
        }
        throw Wire.error(pathKnown ? 405 : 404, "No endpoint " + req.method + " " + rawPath);
    }
}
