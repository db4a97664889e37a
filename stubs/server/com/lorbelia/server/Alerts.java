/*
 * Stands in for the app's REST back end, which cannot be had: alert handles, alarms and
 * heartbeats under the "alert/" prefix.
 */
package com.lorbelia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A handle is keyed by its owner, application and device, and listed per application. The
 * alarm.send token of a handle raises, moves and resets the alarm of that handle only.
 */
final class Alerts {
    /** The wire Alert. */
    static final class Alarm {
        String id;
        String device;
        String displayName;
        String geoId;
        Geo.Loc location;
        Long raisedAt;
        Long avoidedAt;
        String reason;
        String details;
        String beacon;
        String ownerLink;
        Accounts.Account user;
        transient String handleId;

        boolean isActiveNow() {
            return raisedAt != null && (avoidedAt == null || avoidedAt < raisedAt);
        }
    }

    /** The wire AlertHandle. */
    static final class Handle {
        String id;
        Alarm alarm;
        boolean active;
        String receivers;
        String application;
        Long createdAt;
        String device;
        List<Integer> devices;
        String displayName;
        String geoId;
        String ownerLink;
        transient String ownerId;
        transient Long lastHeartbeat;
    }

    private static final String FLEET_LINK = "FleetItem?";

    private final ReplacementServer mServer;
    private final Map<String, Handle> mHandles = new LinkedHashMap<>();
    private final List<Alarm> mAlarms = new ArrayList<>();

    Alerts(ReplacementServer server) {
        mServer = server;
    }

    Long lastHeartbeat(String device) {
        for (Handle h : mHandles.values())
            if (h.device.equals(device))
                return h.lastHeartbeat;
        return null;
    }

    private Handle find(String ownerId, String application, String device) {
        for (Handle h : mHandles.values())
            if (h.ownerId.equals(ownerId) && h.device.equals(device) && Objects.equals(h.application, application))
                return h;
        return null;
    }

    /** The handle an alarm.send token is bound to. */
    private Handle bound(Wire.Req r) {
        Tokens.Tok t = mServer.tokens.check(r, "alarm.send");
        Handle h = t.handleId == null ? null : mHandles.get(t.handleId);
        if (h == null)
            throw Wire.error(403, "Token is not bound to an alert handle");
        return h;
    }

    private void merge(Handle h, JsonObject in) {
        String link = Wire.str(in, "ownerLink");
        if (link != null && link.startsWith(FLEET_LINK)
                && mServer.fleet.permission(link.substring(FLEET_LINK.length()), h.ownerId) == null)
            throw Wire.error(403, "No access to " + link);
        if (link != null) h.ownerLink = link;
        if (Wire.bool(in, "active") != null) h.active = Wire.bool(in, "active");
        if (Wire.str(in, "receivers") != null) h.receivers = Wire.str(in, "receivers");
        if (Wire.str(in, "application") != null) h.application = Wire.str(in, "application");
        if (in.has("devices") && in.get("devices").isJsonArray()) {
            h.devices = new ArrayList<>();
            for (JsonElement e : in.getAsJsonArray("devices"))
                h.devices.add(e.getAsInt());
        }
    }

    /** Receivers named on the handle, plus the viewers of a fleet item the handle stands for. */
    private List<String> audience(Handle h) {
        List<String> ids = new ArrayList<>();
        if (h.receivers != null)
            for (String id : h.receivers.split(","))
                if (mServer.accounts.get(id.trim()) != null)
                    ids.add(id.trim());
        if (h.ownerLink != null && h.ownerLink.startsWith(FLEET_LINK))
            for (String id : mServer.fleet.viewers(h.ownerLink.substring(FLEET_LINK.length())))
                if (!ids.contains(id))
                    ids.add(id);
        return ids;
    }

    /** Tells the audience of a handle about its alarm, in the form the app's push routers read. */
    private void announce(Handle h, Alarm a, String text) {
        boolean fleet = h.ownerLink != null && h.ownerLink.startsWith(FLEET_LINK);
        String payload = Notifications.payload(a);
        for (String id : audience(h))
            mServer.notifications.notify(id, "Alert", text, fleet ? "com.lorbelia.fleet" : "com.lorbelia.alert",
                    fleet ? "Alarm" : "alarmButton", payload);
    }

    void register() {
        mServer.on("POST", "alert/api/Heartbeat", r -> {
            Handle h = bound(r);
            h.lastHeartbeat = System.currentTimeMillis();
            return null;
        });
        mServer.on("POST", "alert/api/Alarm", r -> {
            Handle h = bound(r);
            if (!h.active)
                throw Wire.error(409, "Alert handle is not active");
            JsonObject in = r.json();
            Alarm a = h.alarm != null && h.alarm.isActiveNow() ? h.alarm : new Alarm();
            if (a.id == null) {
                a.id = mServer.newId();
                a.raisedAt = System.currentTimeMillis();
                a.handleId = h.id;
                a.device = h.device;
                a.geoId = h.geoId;
                a.ownerLink = h.ownerLink;
                a.user = mServer.accounts.get(h.ownerId);
                a.displayName = h.displayName != null ? h.displayName : mServer.accounts.displayName(h.ownerId);
                Fleet.Item item = h.ownerLink != null && h.ownerLink.startsWith(FLEET_LINK)
                        ? mServer.fleet.item(h.ownerLink.substring(FLEET_LINK.length())) : null;
                if (item != null) {
                    a.displayName = item.displayName;
                    a.geoId = item.geoId;
                }
                mAlarms.add(a);
                h.alarm = a;
            }
            a.reason = Wire.str(in, "reason");
            a.details = Wire.str(in, "details");
            a.beacon = Wire.str(in, "beacon");
            if (Geo.Loc.of(in.get("location")) != null)
                a.location = Geo.Loc.of(in.get("location"));
            announce(h, a, a.displayName + ": " + (a.reason == null ? "alert" : a.reason));
            return null;
        });
        mServer.on("PUT", "alert/api/Alarm", r -> {
            Alarm a = active(bound(r));
            a.location = Geo.Loc.of(r.json());
            return null;
        });
        mServer.on("DELETE", "alert/api/Alarm", r -> {
            Handle h = bound(r);
            Alarm a = active(h);
            a.avoidedAt = Math.max(System.currentTimeMillis(), a.raisedAt);
            announce(h, a, a.displayName + ": alert cancelled");
            return null;
        });
        mServer.on("GET", "alert/api/Alarm/{type}", r -> {
            String me = mServer.tokens.check(r, "alarm.manage").userId;
            String type = r.param("type");
            if (!type.equalsIgnoreCase("activeforme") && !type.equalsIgnoreCase("my"))
                throw Wire.error(404, "Unknown alarm list " + type);
            List<Alarm> list = new ArrayList<>();
            for (Alarm a : mAlarms) {
                Handle h = mHandles.get(a.handleId);
                if (!a.isActiveNow())
                    continue;
                if (type.equalsIgnoreCase("my") ? h.ownerId.equals(me) : audience(h).contains(me))
                    list.add(a);
            }
            return list;
        });
        mServer.on("GET", "alert/api/AlarmObject/{application}", r -> {
            String me = mServer.tokens.check(r, "alarm.manage").userId;
            List<Handle> list = new ArrayList<>();
            for (Handle h : mHandles.values())
                if (h.ownerId.equals(me) && r.param("application").equals(h.application))
                    list.add(h);
            return list;
        });
        // No handle yet: 204, which Retrofit hands over as a null body.
        mServer.on("GET", "alert/api/AlarmObject/{application}/{device}", r ->
                find(mServer.tokens.check(r, "alarm.manage").userId, r.param("application"), r.param("device")));
        mServer.on("POST", "alert/api/AlarmObject", r -> {
            Tokens.Tok me = mServer.tokens.check(r, "alarm.manage");
            JsonObject in = r.json();
            String device = Wire.str(in, "device");
            if (device == null || device.isEmpty())
                throw Wire.error(400, "device is required");
            Handle h = find(me.userId, Wire.str(in, "application"), device);
            if (h == null) {
                h = new Handle();
                h.id = mServer.newId();
                h.ownerId = me.userId;
                h.device = device;
                h.active = true;
                h.createdAt = System.currentTimeMillis();
                h.ownerLink = "Account?" + me.userId;
            }
            merge(h, in);
            mHandles.put(h.id, h);
            Tokens.Tok t = mServer.tokens.issue(me.userId, Tokens.scopes("alarm.send"), Tokens.OFFLINE_SECONDS, me.deviceId);
            t.handleId = h.id;
            return Tokens.wire(t, h.displayName != null ? h.displayName : h.device, h.id);
        });
        mServer.on("PUT", "alert/api/AlarmObject", r -> {
            String me = mServer.tokens.check(r, "alarm.manage").userId;
            JsonObject in = r.json();
            Handle h = find(me, Wire.str(in, "application"), String.valueOf(Wire.str(in, "device")));
            if (h == null)
                throw Wire.error(404, "No such alert handle");
            merge(h, in);
            return null;
        });
    }

    private static Alarm active(Handle h) {
        if (h.alarm == null || !h.alarm.isActiveNow())
            throw Wire.error(409, "No active alarm");
        return h.alarm;
    }
}
