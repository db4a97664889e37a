/*
 * Stands in for the app's REST back end, which cannot be had: file storage (avatars, photos)
 * under the "file/" prefix.
 */
package com.lorbelia.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class Files {
    private final ReplacementServer mServer;
    private final Map<String, Wire.Reply> mFiles = new HashMap<>();

    Files(ReplacementServer server) {
        mServer = server;
    }

    void register() {
        mServer.on("POST", "file/Files", r -> {
            mServer.tokens.check(r, "storage.manage");
            Wire.Reply file = r.part("file");
            if (file == null)
                throw Wire.error(400, "Multipart part \"file\" is missing");
            String id = mServer.newId();
            mFiles.put(id, file);
            JsonObject out = new JsonObject();
            out.addProperty("fileName", id);
            return out;
        });
        // No token: Picasso loads these URLs without an Authorization header.
        mServer.on("GET", "file/Files/{id}", r -> {
            Wire.Reply file = mFiles.get(r.param("id"));
            if (file == null)
                throw Wire.error(404, "No such file");
            return file;
        });
    }
}
