/*
 * Stands in for the app's REST back end, which cannot be had: response units, their status and
 * unit alarms with feed and reports under the "groups/" prefix.
 */
package com.lorbelia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Groups {
    /** UnitAlarmState codes: 0 Pending, 1 Accepted, 2 Rejected, 3 Arrived, 4 Completed. */
    static final String PENDING = "0", ACCEPTED = "1", REJECTED = "2", ARRIVED = "3", COMPLETED = "4";

    static final class Unit {
        String id;
        String organization;
        boolean isActive;
        String deviceId;
        Geo.Loc location;
        transient String ownerId;
    }

    static final class AlarmInfo {
        String details;
        String reason;
        String phone;
    }

    /** The wire GroupAlarm; its id and alarmId are the same value. */
    static final class GroupAlarm {
        String id;
        String alarmId;
        Long createdAt;
        Long raisedAt;
        Geo.Loc location;
        String state = "0";
        String organizationName;
        AlarmInfo alarmInfo;
    }

    static final class UnitAlarm {
        String id;
        GroupAlarm alarm;
        String state = PENDING;
        Long createdAt;
        Long acceptedAt;
        Long rejectedAt;
        Long arrivedAt;
        Long completedAt;
        String unitId;
    }

    /** AlarmFeedEntry: data is a JSON text {Message, Attachments}; type "0" report, "2" state change. */
    static final class FeedEntry {
        String data;
        long timestamp;
        String type;
    }

    private final ReplacementServer mServer;
    private final Map<String, Unit> mUnits = new LinkedHashMap<>();
    private final Map<String, UnitAlarm> mUnitAlarms = new LinkedHashMap<>();
    private final Map<String, List<FeedEntry>> mFeeds = new LinkedHashMap<>();

    Groups(ReplacementServer server) {
        mServer = server;
    }

    String addUnit(String userId, String organization, String deviceId) {
        Unit u = new Unit();
        u.id = mServer.newId();
        u.ownerId = userId;
        u.organization = organization;
        u.deviceId = deviceId;
        mUnits.put(u.id, u);
        return u.id;
    }

    /** Raises a group alarm for one unit (state Pending) and tells the unit's owner. */
    String addUnitAlarm(String unitId, String reason, String details, String phone, double lat, double lon) {
        Unit u = mUnits.get(unitId);
        if (u == null)
            throw new IllegalArgumentException("No unit " + unitId);
        GroupAlarm g = new GroupAlarm();
        g.id = g.alarmId = mServer.newId();
        g.createdAt = g.raisedAt = System.currentTimeMillis();
        g.location = new Geo.Loc();
        g.location.latitude = lat;
        g.location.longitude = lon;
        g.location.time = g.raisedAt;
        g.organizationName = u.organization;
        g.alarmInfo = new AlarmInfo();
        g.alarmInfo.reason = reason;
        g.alarmInfo.details = details;
        g.alarmInfo.phone = phone;
        mFeeds.put(g.id, new ArrayList<>());
        UnitAlarm a = new UnitAlarm();
        a.id = mServer.newId();
        a.alarm = g;
        a.unitId = unitId;
        a.createdAt = g.createdAt;
        mUnitAlarms.put(a.id, a);
        mServer.notifications.notify(u.ownerId, "Alarm", reason, "com.lorbelia.group", "Alarm", Notifications.payload(g));
        return a.id;
    }

    private void feed(String alarmId, String type, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("Message", message);
        data.add("Attachments", new JsonArray());
        FeedEntry e = new FeedEntry();
        e.data = Wire.GSON.toJson(data);
        e.timestamp = System.currentTimeMillis();
        e.type = type;
        mFeeds.get(alarmId).add(e);
    }

    private Unit mine(String unitId, String userId) {
        Unit u = unitId == null ? null : mUnits.get(unitId);
        if (u == null || !u.ownerId.equals(userId))
            throw Wire.error(404, "No such unit");
        return u;
    }

    private UnitAlarm mineAlarm(String id, String userId) {
        UnitAlarm a = mUnitAlarms.get(id);
        if (a == null)
            throw Wire.error(404, "No such unit alarm");
        mine(a.unitId, userId);
        return a;
    }

    /** Moves a unit alarm on, when its current state allows the step; 409 otherwise. */
    private void step(UnitAlarm a, String action) {
        long now = System.currentTimeMillis();
        String from = a.state;
        boolean open = PENDING.equals(from) || ACCEPTED.equals(from) || ARRIVED.equals(from);
        switch (action) {
            case "accept":
                if (!PENDING.equals(from)) throw Wire.error(409, "Alarm is not pending");
                a.state = ACCEPTED;
                a.acceptedAt = now;
                break;
            case "arrive":
                if (!ACCEPTED.equals(from)) throw Wire.error(409, "Alarm is not accepted");
                a.state = ARRIVED;
                a.arrivedAt = now;
                break;
            case "reject":
                if (!open) throw Wire.error(409, "Alarm is closed");
                a.state = REJECTED;
                a.rejectedAt = now;
                break;
            case "complete":
                if (!ACCEPTED.equals(from) && !ARRIVED.equals(from)) throw Wire.error(409, "Alarm is not under way");
                a.state = COMPLETED;
                a.completedAt = now;
                break;
            default:
                throw Wire.error(404, "Unknown action " + action);
        }
        feed(a.alarm.id, "2", mUnits.get(a.unitId).organization + ": " + action + (action.endsWith("e") ? "d" : "ed"));
    }

    void register() {
        mServer.on("GET", "groups/Status/my", r -> {
            String me = mServer.tokens.check(r, "group.read").userId;
            List<Unit> list = new ArrayList<>();
            for (Unit u : mUnits.values())
                if (u.ownerId.equals(me))
                    list.add(u);
            return list;
        });
        mServer.on("POST", "groups/Status/my", r -> {
            String me = mServer.tokens.check(r, "group.updateInfo").userId;
            JsonObject in = r.json();
            String device = Wire.str(in, "deviceId");
            boolean any = false;
            for (Unit u : mUnits.values())
                if (u.ownerId.equals(me) && device != null && device.equals(u.deviceId)) {
                    any = true;
                    if (Geo.Loc.of(in.get("location")) != null)
                        u.location = Geo.Loc.of(in.get("location"));
                }
            if (!any)
                throw Wire.error(409, "No unit is bound to this device");
            return null;
        });
        mServer.on("POST", "groups/Status/{unit}/device", r -> {
            Unit u = mine(r.param("unit"), mServer.tokens.check(r, "group.updateInfo").userId);
            u.deviceId = r.q("deviceId");
            return null;
        });
        mServer.on("POST", "groups/Status/{unit}", r -> {
            Unit u = mine(r.param("unit"), mServer.tokens.check(r, "group.updateInfo").userId);
            JsonObject in = r.json();
            String device = Wire.str(in, "deviceId");
            if (u.deviceId != null && !u.deviceId.equals(device))
                throw Wire.error(409, "The unit is bound to another device");
            if (Wire.bool(in, "isActive") != null)
                u.isActive = Wire.bool(in, "isActive");
            if (Geo.Loc.of(in.get("location")) != null)
                u.location = Geo.Loc.of(in.get("location"));
            return null;
        });
        mServer.on("GET", "groups/UnitAlarms/my", r -> {
            String me = mServer.tokens.check(r, "group.alarmReact").userId;
            String device = r.q("deviceId");
            List<UnitAlarm> list = new ArrayList<>();
            for (UnitAlarm a : mUnitAlarms.values()) {
                Unit u = mUnits.get(a.unitId);
                boolean open = PENDING.equals(a.state) || ACCEPTED.equals(a.state) || ARRIVED.equals(a.state);
                if (open && u.ownerId.equals(me) && device != null && device.equals(u.deviceId))
                    list.add(a);
            }
            return list;
        });
        mServer.on("POST", "groups/UnitAlarms/{id}/{action}", r -> {
            String me = mServer.tokens.check(r, "group.alarmReact").userId;
            step(mineAlarm(r.param("id"), me), r.param("action"));
            return null;
        });
        mServer.on("GET", "groups/feed/alarm/{alarmId}", r -> {
            String me = mServer.tokens.check(r, "group.read").userId;
            List<FeedEntry> entries = mFeeds.get(r.param("alarmId"));
            boolean mine = false;
            for (UnitAlarm a : mUnitAlarms.values())
                mine |= a.alarm.id.equals(r.param("alarmId")) && mUnits.get(a.unitId).ownerId.equals(me);
            if (entries == null || !mine)
                throw Wire.error(404, "No such alarm");
            JsonObject out = new JsonObject();
            out.add("entries", Wire.GSON.toJsonTree(entries));
            return out;
        });
        mServer.on("POST", "groups/Reports", r -> {
            String me = mServer.tokens.check(r, "group.alarmReact").userId;
            JsonObject in = r.json();
            UnitAlarm target = null;
            for (UnitAlarm a : mUnitAlarms.values())
                if (a.alarm.id.equals(Wire.str(in, "alarmId")) && a.unitId.equals(Wire.str(in, "unitId")))
                    target = a;
            if (target == null)
                throw Wire.error(404, "No such unit alarm");
            mine(target.unitId, me);
            if (Boolean.TRUE.equals(Wire.bool(in, "complete")))
                step(target, "complete");
            feed(target.alarm.id, "0", Wire.str(in, "description"));
            return null;
        });
    }
}
