package com.lorbelia.ui.main;

import com.google.gson.*;
import com.lorbelia.testing.TestServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;

/**
 * What other people's devices do on the replacement server (raise an alarm, ...), over plain HTTP,
 * so that pushes reach the user of the app under test.
 */
public final class Backend {
    public static JsonElement call(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().getRoot() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + (token == null ? "" : token));
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() >= 300)
                throw new AssertionError(method + " " + path + " answered " + c.getResponseCode());
            if (c.getResponseCode() == 204)
                return null;
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A session token of a login (password "secret") with these scopes, on a device of its own. */
    public static String signIn(String login, String scopes) {
        String body = "{\"Login\":\"" + login + "\",\"Password\":\"secret\",\"Scopes\":\"" + scopes
                + "\",\"DeviceId\":\"device-of-" + login + "\"}";
        return call("POST", "token/SignIn", null, body).getAsJsonObject().get("access_token").getAsString();
    }

    /** Creates (or finds) an alert handle of the token's user and returns its alarm.send token. */
    public static String alertHandle(String token, String json) {
        return call("POST", "alert/api/AlarmObject", token, json).getAsJsonObject().get("access_token").getAsString();
    }
}
