/*
 * Stands in for the app's REST back end, which cannot be had: request parsing, JSON replies and
 * error answers shared by the service areas of the replacement server.
 */
package com.lorbelia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Wire {
    /** Field names as written, nulls left out, dates kept as epoch-millisecond numbers. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Wire() {}

    /** An answer other than success: status plus an optional body (null = empty body). */
    static final class Fail extends RuntimeException {
        final int status;
        final String body;

        Fail(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }

    /** 4xx answer with the body {"error": text}. */
    static Fail error(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return new Fail(status, GSON.toJson(o));
    }

    /** Raw bytes answered as they are (file downloads). */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One incoming request: path parameters, query values, body and bearer token. */
    static final class Req {
        final String method;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<String>> query = new HashMap<>();
        final byte[] body;
        final String contentType;
        final String bearer;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty())
                        continue;
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                body = out.toByteArray();
            }
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = "";
            if (auth != null && auth.regionMatches(true, 0, "Bearer", 0, 6))
                token = auth.substring(6).trim();
            bearer = token;
        }

        String param(String name) {
            return params.get(name);
        }

        long longParam(String name) {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                throw error(400, "Bad number in path: " + name);
            }
        }

        /** First value of a query key, or null. Keys match without regard to case. */
        String q(String name) {
            List<String> all = qAll(name);
            return all.isEmpty() ? null : all.get(0);
        }

        List<String> qAll(String name) {
            for (Map.Entry<String, List<String>> e : query.entrySet())
                if (e.getKey().equalsIgnoreCase(name))
                    return e.getValue();
            return new ArrayList<>();
        }

        int qInt(String name) {
            try {
                return Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                throw error(400, "Bad or missing number: " + name);
            }
        }

        /** A missing flag counts as true. */
        boolean qBool(String name) {
            String v = q(name);
            return v == null || v.isEmpty() || Boolean.parseBoolean(v);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A {@code @Body String}: a JSON string literal; a bare text is taken as it is. */
        String string() {
            String t = text().trim();
            if (t.startsWith("\"")) {
                try {
                    return GSON.fromJson(t, String.class);
                } catch (RuntimeException ignored) {
                    // falls through to the raw text
                }
            }
            return t;
        }

        JsonObject json() {
            JsonElement e = tree();
            if (!e.isJsonObject())
                throw error(400, "A JSON object is expected");
            return e.getAsJsonObject();
        }

        JsonArray jsonArray() {
            JsonElement e = tree();
            if (!e.isJsonArray())
                throw error(400, "A JSON array is expected");
            return e.getAsJsonArray();
        }

        private JsonElement tree() {
            try {
                return JsonParser.parseString(text());
            } catch (RuntimeException e) {
                throw error(400, "Malformed JSON");
            }
        }

        /** The part named {@code name} of a multipart/form-data body, or null. */
        Reply part(String name) {
            if (contentType == null || !contentType.contains("boundary="))
                return null;
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9)
                    .replace("\"", "").split(";")[0].trim();
            // ISO-8859-1 maps every byte to one char and back, so offsets stay byte offsets
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (int at = all.indexOf(boundary); at >= 0; ) {
                int next = all.indexOf(boundary, at + boundary.length());
                if (next < 0)
                    break;
                String chunk = all.substring(at + boundary.length(), next);
                int split = chunk.indexOf("\r\n\r\n");
                if (split >= 0) {
                    String head = chunk.substring(0, split);
                    if (head.contains("name=\"" + name + "\"")) {
                        String type = "application/octet-stream";
                        for (String line : head.split("\r\n"))
                            if (line.regionMatches(true, 0, "Content-Type:", 0, 13))
                                type = line.substring(13).trim();
                        String data = chunk.substring(split + 4, chunk.length() - 2); // CRLF before boundary
                        return new Reply(200, type, data.getBytes(StandardCharsets.ISO_8859_1));
                    }
                }
                at = next;
            }
            return null;
        }
    }

    /** Percent-decoding of path and query parts; a '+' stays a '+' (OkHttp encodes spaces as %20). */
    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    /** A JSON tree with every object key starting in upper case (the app's UPPER_CAMEL_CASE Gson). */
    static JsonElement upperCamel(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray())
                out.add(upperCamel(item));
            return out;
        }
        if (!e.isJsonObject())
            return e;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            String k = entry.getKey();
            out.add(k.isEmpty() ? k : Character.toUpperCase(k.charAt(0)) + k.substring(1), upperCamel(entry.getValue()));
        }
        return out;
    }
}
