/*
 * Stands in for the app's REST back end, which cannot be had: geo objects, positions and zones
 * under the "geo/" prefix.
 */
package com.lorbelia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Geo {
    /** The wire GeoLocation. */
    static final class Loc {
        String provider;
        double latitude;
        double longitude;
        Float accuracy;
        Double altitude;
        Float speed;
        Long time;
        Float bearing;

        static Loc of(JsonElement e) {
            return e == null || e.isJsonNull() ? null : Wire.GSON.fromJson(e, Loc.class);
        }
    }

    /** The wire GeoObject; "id" is the public geo id, "realId" the device's own id. */
    static final class GeoObject {
        String id;
        String displayName;
        String ownerLink;
        String realId;
        String ownerId;
        String type;
        Loc lastPosition;
    }

    static final class Vertex {
        double latitude;
        double longitude;
    }

    static final class Zone {
        String id;
        String name;
        String metadata;
        List<Vertex> vertexes = new ArrayList<>();
        transient String ownerId;
    }

    private final ReplacementServer mServer;
    private final Map<String, GeoObject> mObjects = new LinkedHashMap<>();
    private final Map<String, List<Loc>> mTracks = new HashMap<>();
    private final Map<String, Zone> mZones = new LinkedHashMap<>();

    Geo(ReplacementServer server) {
        mServer = server;
    }

    GeoObject create(String ownerId, String realId, String displayName, String type) {
        GeoObject o = new GeoObject();
        o.id = mServer.newId();
        o.ownerId = ownerId;
        o.ownerLink = "Account?" + ownerId;
        o.realId = realId;
        o.displayName = displayName;
        o.type = type;
        mObjects.put(o.id, o);
        return o;
    }

    /** Adds a position to a geo id's track (time null = now); kept in time order. */
    void add(String geoId, Loc loc) {
        if (loc.time == null)
            loc.time = System.currentTimeMillis();
        List<Loc> track = mTracks.computeIfAbsent(geoId, k -> new ArrayList<>());
        track.add(loc);
        track.sort(Comparator.comparing(l -> l.time));
    }

    Loc last(String geoId) {
        List<Loc> track = mTracks.get(geoId);
        return track == null || track.isEmpty() ? null : track.get(track.size() - 1);
    }

    void register() {
        mServer.on("POST", "geo/Objects", r -> {
            Tokens.Tok me = mServer.tokens.check(r, "geo.updateInfo");
            JsonObject in = r.json();
            String realId = Wire.str(in, "realId");
            GeoObject o = null;
            for (GeoObject known : mObjects.values())
                if (realId != null && realId.equals(known.realId) && known.ownerId.equals(me.userId))
                    o = known;
            if (o == null)
                o = create(me.userId, realId, Wire.str(in, "displayName"), Wire.str(in, "type"));
            else if (Wire.str(in, "displayName") != null)
                o.displayName = Wire.str(in, "displayName");
            Tokens.Tok t = mServer.tokens.issue(me.userId, Tokens.scopes("geo.sendTracks"), Tokens.OFFLINE_SECONDS, me.deviceId);
            t.geoId = o.id;
            return Tokens.wire(t, o.displayName, o.id);
        });
        mServer.on("GET", "geo/Objects", r -> {
            String me = mServer.tokens.check(r, "geo.retrieveInfo").userId;
            List<GeoObject> list = new ArrayList<>();
            for (GeoObject o : mObjects.values())
                if (o.ownerId.equals(me)) {
                    o.lastPosition = last(o.id);
                    list.add(o);
                }
            return list;
        });
        mServer.on("POST", "geo/Position", r -> {
            Tokens.Tok t = mServer.tokens.check(r, "geo.sendTracks");
            if (t.geoId == null)
                throw Wire.error(403, "Token is not bound to a geo object");
            for (JsonElement e : r.jsonArray())
                add(t.geoId, Loc.of(e));
            return null;
        });
        mServer.on("GET", "geo/Position", r -> {
            mServer.tokens.check(r, "geo.retrieveInfo");
            Map<String, Loc> out = new LinkedHashMap<>();
            for (String id : r.qAll("geoIds"))
                if (last(id) != null)
                    out.put(id, last(id));
            return out;
        });
        mServer.on("GET", "geo/Position/range/{gid}/{min}/{max}", r -> {
            mServer.tokens.check(r, "geo.retrieveInfo");
            long min = r.longParam("min"), max = r.longParam("max");
            List<Loc> out = new ArrayList<>();
            for (Loc l : mTracks.getOrDefault(r.param("gid"), new ArrayList<>()))
                if (l.time >= min && l.time <= max)
                    out.add(l);
            return out;
        });
        registerZones();
    }

    private void registerZones() {
        mServer.on("GET", "geo/Zone", r -> {
            String me = mServer.tokens.check(r, "zone.retrieveInfo").userId;
            List<Zone> list = new ArrayList<>();
            for (Zone z : mZones.values())
                if (z.ownerId.equals(me))
                    list.add(z);
            return list;
        });
        mServer.on("POST", "geo/Zone", r -> {
            String me = mServer.tokens.check(r, "zone.sendTracks").userId;
            Zone z = zone(r);
            if (z.id == null || z.id.isEmpty())
                z.id = mServer.newId();
            if (mZones.containsKey(z.id))
                throw Wire.error(409, "Zone id already used");
            z.ownerId = me;
            mZones.put(z.id, z);
            return null;
        });
        mServer.on("PUT", "geo/Zone", r -> {
            String me = mServer.tokens.check(r, "zone.updateInfo").userId;
            Zone z = zone(r);
            mine(z.id, me);
            z.ownerId = me;
            mZones.put(z.id, z);
            return null;
        });
        mServer.on("DELETE", "geo/Zone/{id}", r -> {
            String me = mServer.tokens.check(r, "zone.sendTracks").userId;
            mZones.remove(mine(r.param("id"), me).id);
            return null;
        });
    }

    /** A zone body; a polygon needs at least three vertexes. */
    private static Zone zone(Wire.Req r) {
        Zone z = Wire.GSON.fromJson(r.json(), Zone.class);
        if (z.vertexes == null || z.vertexes.size() < 3)
            throw Wire.error(400, "A zone needs at least 3 vertexes");
        return z;
    }

    private Zone mine(String id, String userId) {
        Zone z = id == null ? null : mZones.get(id);
        if (z == null || !z.ownerId.equals(userId))
            throw Wire.error(404, "No such zone");
        return z;
    }
}
