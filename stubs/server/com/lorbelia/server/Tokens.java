/*
 * Stands in for the app's REST back end, which cannot be had: the token service ("token/"
 * prefix) and the bearer check every other service makes.
 */
package com.lorbelia.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Tokens {
    /** Lifetime of a password or security session token. */
    static final long SESSION_SECONDS = 3600;
    /** Lifetime of tokens asked for with the "offline" scope and of object-bound tokens. */
    static final long OFFLINE_SECONDS = 30L * 24 * 3600;
    static final long DEVICE_SECONDS = 365L * 24 * 3600;

    /** An issued token: its owner, scopes, expiry and what it is bound to. */
    static final class Tok {
        String value;
        String userId;
        Set<String> scopes;
        long expiresAt;
        String deviceId;
        String handleId;
        String geoId;
    }

    private final ReplacementServer mServer;
    private final Map<String, Tok> mTokens = new HashMap<>();

    Tokens(ReplacementServer server) {
        mServer = server;
    }

    static Set<String> scopes(String scopeString) {
        Set<String> set = new HashSet<>();
        if (scopeString != null)
            for (String s : scopeString.trim().split("[\\s,]+"))
                if (!s.isEmpty())
                    set.add(s);
        return set;
    }

    Tok issue(String userId, Set<String> scopes, long seconds, String deviceId) {
        Tok t = new Tok();
        t.value = UUID.randomUUID().toString().replace("-", "");
        t.userId = userId;
        t.scopes = scopes;
        t.expiresAt = System.currentTimeMillis() + seconds * 1000;
        t.deviceId = deviceId;
        mTokens.put(t.value, t);
        return t;
    }

    /** The wire Token {access_token, expires_in, name, publicId}. */
    static JsonObject wire(Tok t, String name, String publicId) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.value);
        o.addProperty("expires_in", Math.max(1, (t.expiresAt - System.currentTimeMillis()) / 1000));
        o.addProperty("name", name);
        o.addProperty("publicId", publicId);
        return o;
    }

    /**
     * The bearer of a call: 401 with an empty body when it is missing, unknown or expired; 403 with
     * an error body when it lacks {@code scope} (null = any valid token).
     */
    Tok check(Wire.Req r, String scope) {
        Tok t = mTokens.get(r.bearer);
        if (t == null || System.currentTimeMillis() >= t.expiresAt)
            throw new Wire.Fail(401, null);
        if (scope != null && !t.scopes.contains(scope))
            throw Wire.error(403, "Token lacks scope " + scope);
        return t;
    }

    void expireAll(String userId) {
        for (Tok t : mTokens.values())
            if (t.userId.equals(userId))
                t.expiresAt = System.currentTimeMillis() - 1;
    }

    void register() {
        mServer.on("POST", "token/SignIn", this::signIn);
        mServer.on("POST", "token/Token/Exchange", r -> {
            Tok me = check(r, "session_token.create");
            Set<String> wanted = scopes(Wire.str(r.json(), "scopes"));
            long life = wanted.contains("offline") ? OFFLINE_SECONDS : SESSION_SECONDS;
            return userToken(issue(me.userId, wanted, life, me.deviceId));
        });
        mServer.on("POST", "token/SessionToken", r -> {
            Tok me = check(r, "session_token.create");
            return userToken(issue(me.userId, scopes(r.string()), SESSION_SECONDS, me.deviceId));
        });
        mServer.on("POST", "token/DeviceToken", r -> {
            Tok me = check(r, null);
            if (me.deviceId == null)
                throw Wire.error(400, "The session names no device");
            return userToken(issue(me.userId, scopes("notification.device"), DEVICE_SECONDS, me.deviceId));
        });
    }

    /** SignIn errors are JSON strings, the form LoginActivity compares ("ACCOUNT_NOT_CONFIRMED"). */
    private Object signIn(Wire.Req r) {
        JsonObject in = r.json();
        Accounts.Account a = mServer.accounts.byLogin(Wire.str(in, "Login"));
        if (a == null || !a.password.equals(Wire.str(in, "Password")))
            throw new Wire.Fail(400, "\"INVALID_LOGIN_OR_PASSWORD\"");
        if (!a.confirmed)
            throw new Wire.Fail(403, "\"ACCOUNT_NOT_CONFIRMED\"");
        Set<String> scopes = scopes(Wire.str(in, "Scopes"));
        return userToken(issue(a.id, scopes, SESSION_SECONDS, Wire.str(in, "DeviceId")));
    }

    private JsonObject userToken(Tok t) {
        return wire(t, mServer.accounts.get(t.userId).login, t.userId);
    }
}
