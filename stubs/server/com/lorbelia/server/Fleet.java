/*
 * Stands in for the app's REST back end, which cannot be had: fleet items (child trackers) and
 * their sharing under the "fleet/" prefix.
 */
package com.lorbelia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each application ({application} path segment, compared without regard to case) has its own
 * fleet: an item is seen, edited and shared only under the application it was created in. Each
 * item gets its own geo id at creation.
 */
final class Fleet {
    /** FleetItemPermissions codes: "0" View, "1" Edit, "2" ForwardAlarm, "3" Owner. */
    static final String VIEW = "0", EDIT = "1", OWNER = "3";

    static final class Item {
        String id;
        String displayName;
        String avatarId;
        boolean active = true;
        String ownerId;
        String geoId;
        boolean alertEnabled = true;
        boolean geoTrackingEnabled = true;
        transient String application;
    }

    private final ReplacementServer mServer;
    private final Map<String, Item> mItems = new LinkedHashMap<>();
    /** item id → (account id → permission code). */
    private final Map<String, Map<String, String>> mSharing = new HashMap<>();
    /** Items an account may own; none set = no limit. */
    private final Map<String, Integer> mLimits = new HashMap<>();

    Fleet(ReplacementServer server) {
        mServer = server;
    }

    void setLimit(String userId, int maxItems) {
        mLimits.put(userId, maxItems);
    }

    /** The caller's permission code on an item, or null when the item is not visible to them. */
    String permission(String itemId, String userId) {
        Item item = mItems.get(itemId);
        if (item == null)
            return null;
        if (item.ownerId.equals(userId))
            return OWNER;
        return mSharing.getOrDefault(itemId, new HashMap<>()).get(userId);
    }

    /** Owner plus everyone the item is shared with. */
    List<String> viewers(String itemId) {
        List<String> ids = new ArrayList<>();
        Item item = mItems.get(itemId);
        if (item != null) {
            ids.add(item.ownerId);
            ids.addAll(mSharing.getOrDefault(itemId, new HashMap<>()).keySet());
        }
        return ids;
    }

    Item item(String itemId) {
        return mItems.get(itemId);
    }

    private JsonObject wire(Item item, String userId) {
        JsonObject o = Wire.GSON.toJsonTree(item).getAsJsonObject();
        o.addProperty("permissions", permission(item.id, userId));
        Geo.Loc loc = mServer.geo.last(item.geoId);
        if (loc != null)
            o.add("location", Wire.GSON.toJsonTree(loc));
        return o;
    }

    /** The item when it belongs to the request's application, else null. */
    private Item inApp(String itemId, Wire.Req r) {
        Item item = itemId == null ? null : mItems.get(itemId);
        return item != null && item.application.equalsIgnoreCase(r.param("app")) ? item : null;
    }

    private Item owned(String itemId, String userId, Wire.Req r) {
        Item item = inApp(itemId, r);
        if (item == null || permission(itemId, userId) == null)
            throw Wire.error(404, "No such fleet item");
        if (!OWNER.equals(permission(itemId, userId)))
            throw Wire.error(403, "Only the owner may do this");
        return item;
    }

    private static void merge(Item item, JsonObject in) {
        if (Wire.str(in, "displayName") != null) item.displayName = Wire.str(in, "displayName");
        if (Wire.str(in, "avatarId") != null) item.avatarId = Wire.str(in, "avatarId");
        if (Wire.bool(in, "active") != null) item.active = Wire.bool(in, "active");
        if (Wire.bool(in, "alertEnabled") != null) item.alertEnabled = Wire.bool(in, "alertEnabled");
        if (Wire.bool(in, "geoTrackingEnabled") != null) item.geoTrackingEnabled = Wire.bool(in, "geoTrackingEnabled");
    }

    void register() {
        mServer.on("POST", "fleet/Fleet/{app}", r -> {
            Tokens.Tok me = mServer.tokens.check(r, "fleet.manage");
            long owned = mItems.values().stream().filter(i -> i.ownerId.equals(me.userId)).count();
            if (owned >= mLimits.getOrDefault(me.userId, Integer.MAX_VALUE))
                throw Wire.error(402, "Insufficient funds");
            Item item = new Item();
            item.id = mServer.newId();
            item.ownerId = me.userId;
            item.application = r.param("app");
            merge(item, r.json());
            item.geoId = mServer.geo.create(me.userId, item.id, item.displayName, "2").id;
            mItems.put(item.id, item);
            return item.id;
        });
        mServer.on("PUT", "fleet/Fleet/{app}", r -> {
            String me = mServer.tokens.check(r, "fleet.manage").userId;
            JsonObject in = r.json();
            String id = Wire.str(in, "id");
            String permission = inApp(id, r) == null ? null : permission(id, me);
            if (permission == null)
                throw Wire.error(404, "No such fleet item");
            if (!OWNER.equals(permission) && !EDIT.equals(permission))
                throw Wire.error(403, "No edit permission");
            merge(mItems.get(id), in);
            return null;
        });
        mServer.on("GET", "fleet/Fleet/{app}", r -> {
            String me = mServer.tokens.check(r, "fleet.manage").userId;
            List<JsonObject> list = new ArrayList<>();
            for (Item item : mItems.values())
                if (permission(item.id, me) != null && inApp(item.id, r) != null)
                    list.add(wire(item, me));
            return list;
        });
        mServer.on("PUT", "fleet/Fleet/{app}/sharing", r -> {
            String me = mServer.tokens.check(r, "fleet.manage").userId;
            JsonObject in = r.json();
            Item item = owned(Wire.str(in, "fleetItemId"), me, r);
            Map<String, String> shares = new LinkedHashMap<>();
            if (in.has("permissionsByAccountId") && in.get("permissionsByAccountId").isJsonObject())
                for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("permissionsByAccountId").entrySet()) {
                    if (mServer.accounts.get(e.getKey()) == null)
                        throw Wire.error(404, "No such user " + e.getKey());
                    if (!e.getKey().equals(me))
                        shares.put(e.getKey(), e.getValue().isJsonNull() ? VIEW : e.getValue().getAsString());
                }
            mSharing.put(item.id, shares);
            return null;
        });
        mServer.on("GET", "fleet/Fleet/{app}/sharing", r -> {
            String me = mServer.tokens.check(r, "fleet.manage").userId;
            Item item = owned(r.q("fleetItemId"), me, r);
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, String> e : mSharing.getOrDefault(item.id, new HashMap<>()).entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("fleetItemId", item.id);
                s.addProperty("sharingWithId", e.getKey());
                s.addProperty("permissions", e.getValue());
                list.add(s);
            }
            return list;
        });
    }
}
