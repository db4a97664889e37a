/*
 * Stands in for the app's REST back end, which cannot be had: guarded security objects, their
 * events, thermostats and the event dictionary under the "security-api/" prefix. PascalCase JSON,
 * as the app's security models are written.
 */
package com.lorbelia.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every call needs the security token (security.read; security.control for the two setters) and
 * sees only the objects of that token's user.
 */
final class SecurityObjects {
    static final class SecObject {
        int Id;
        String Name = "";
        String Address = "";
        String Phone = "";
        String ManagerPhone = "";
        String Description = "";
        boolean IsAlert;
        boolean ProtectionMode;
        List<Object> Zones = new ArrayList<>();
        List<Object> Partitions = new ArrayList<>();
        boolean IsServiced = true;
        transient String ownerId;
    }

    static final class Event {
        long DateTimeUtc;
        int Partition = 1;
        int Zone;
        int Code;
        int Q;
        int MT;
        int ObjectId;
    }

    static final class EventDesc {
        int Id;
        String Name;
        int FQ;
        Boolean Notification;
        Boolean Alarm;

        EventDesc(int id, int fq, String name, Boolean notification, Boolean alarm) {
            Id = id;
            FQ = fq;
            Name = name;
            Notification = notification;
            Alarm = alarm;
        }
    }

    static final class Temperature {
        float InSensor;
        float OutSensor;
        float SetTemperature;
    }

    /** Contact ID codes the server knows; 400 with qualifier 3/1 is arming/disarming. */
    private static final List<EventDesc> DICTIONARY = Arrays.asList(
            new EventDesc(400, 3, "Armed", true, false),
            new EventDesc(400, 1, "Disarmed", true, false),
            new EventDesc(130, 1, "Burglary alarm", true, true),
            new EventDesc(130, 3, "Burglary alarm restored", true, false),
            new EventDesc(110, 1, "Fire alarm", true, true),
            new EventDesc(301, 1, "Mains power lost", true, false),
            new EventDesc(301, 3, "Mains power restored", false, false));

    private final ReplacementServer mServer;
    private final Map<Integer, SecObject> mObjects = new LinkedHashMap<>();
    private final List<Event> mEvents = new ArrayList<>();
    private final Map<Integer, Temperature> mTemperatures = new LinkedHashMap<>();

    SecurityObjects(ReplacementServer server) {
        mServer = server;
    }

    int add(String userId, String name, String address) {
        SecObject o = new SecObject();
        o.Id = mObjects.size() + 1;
        o.ownerId = userId;
        o.Name = name;
        o.Address = address;
        mObjects.put(o.Id, o);
        return o.Id;
    }

    void setTemperatures(int objectId, float in, float out, float set) {
        object(objectId);
        Temperature t = new Temperature();
        t.InSensor = in;
        t.OutSensor = out;
        t.SetTemperature = set;
        mTemperatures.put(objectId, t);
    }

    private SecObject object(int id) {
        SecObject o = mObjects.get(id);
        if (o == null)
            throw new IllegalArgumentException("No security object " + id);
        return o;
    }

    private static EventDesc desc(Event e) {
        for (EventDesc d : DICTIONARY)
            if (d.Id == e.Code && d.FQ == e.Q)
                return d;
        return null;
    }

    /** Logs an event; an alarm event sets IsAlert. The owner is told with a push of type "Event", sent at the event's time. */
    void addEvent(int objectId, long time, int code, int q, int zone) {
        SecObject o = object(objectId);
        Event e = new Event();
        e.DateTimeUtc = time;
        e.Code = code;
        e.Q = q;
        e.Zone = zone;
        e.ObjectId = objectId;
        EventDesc d = desc(e);
        e.MT = d != null && Boolean.TRUE.equals(d.Alarm) ? 1 : 0;
        if (e.MT == 1)
            o.IsAlert = true;
        mEvents.add(e);
        mEvents.sort((a, b) -> Long.compare(a.DateTimeUtc, b.DateTimeUtc));
        mServer.notifications.notify(o.ownerId, o.Name, d != null ? d.Name : "Event " + code,
                "com.lorbelia.security", "Event", Wire.GSON.toJson(e), time);
    }

    private SecObject mine(Wire.Req r, String param, String scope) {
        String me = mServer.tokens.check(r, scope).userId;
        SecObject o = mObjects.get(r.qInt(param));
        if (o == null || !o.ownerId.equals(me))
            throw Wire.error(404, "No such object");
        return o;
    }

    private List<SecObject> list(Wire.Req r) {
        String me = mServer.tokens.check(r, "security.read").userId;
        Accounts.Account a = mServer.accounts.get(me);
        if (r.q("login") != null && !r.q("login").equals(a.login))
            throw Wire.error(403, "The token belongs to another login");
        List<SecObject> list = new ArrayList<>();
        for (SecObject o : mObjects.values())
            if (o.ownerId.equals(me))
                list.add(o);
        return list;
    }

    void register() {
        mServer.on("GET", "security-api/account/getObjects", this::list);
        mServer.on("GET", "security-api/account/getFullObjects", this::list);
        mServer.on("GET", "security-api/object/getFullObject", r -> mine(r, "id", "security.read"));
        mServer.on("GET", "security-api/object/setProtectionMode", r -> {
            SecObject o = mine(r, "id", "security.control");
            boolean arm = Boolean.parseBoolean(r.q("v"));
            o.ProtectionMode = arm;
            if (!arm)
                o.IsAlert = false;
            addEvent(o.Id, System.currentTimeMillis(), 400, arm ? 3 : 1, 0);
            return null;
        });
        // No thermostat: 204, a null body for the app.
        mServer.on("GET", "security-api/control/getTemperature",
                r -> mTemperatures.get(mine(r, "objectId", "security.read").Id));
        mServer.on("GET", "security-api/control/setTemperature", r -> {
            Temperature t = mTemperatures.get(mine(r, "objectId", "security.control").Id);
            if (t == null)
                throw Wire.error(409, "The object has no thermostat");
            t.SetTemperature = r.qInt("t");
            return null;
        });
        mServer.on("GET", "security-api/account/getEvents", r -> {
            SecObject o = mine(r, "id", "security.read");
            Calendar day = Calendar.getInstance();
            try {
                SimpleDateFormat f = new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH);
                f.setLenient(false);
                day.setTime(f.parse(r.q("date")));
            } catch (ParseException | NullPointerException e) {
                throw Wire.error(400, "date must read M/d/yyyy");
            }
            long from = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            long to = day.getTimeInMillis();
            boolean alarms = r.qBool("a"), infos = r.qBool("i"), notes = r.qBool("n");
            List<Event> list = new ArrayList<>();
            for (Event e : mEvents) {
                if (e.ObjectId != o.Id || e.DateTimeUtc < from || e.DateTimeUtc >= to)
                    continue;
                EventDesc d = desc(e);
                boolean alarm = d != null && Boolean.TRUE.equals(d.Alarm);
                boolean note = !alarm && d != null && Boolean.TRUE.equals(d.Notification);
                if (alarm ? alarms : note ? notes : infos)
                    list.add(e);
            }
            return list;
        });
        mServer.on("GET", "security-api/reference/contactId", r -> {
            mServer.tokens.check(r, "security.read");
            return DICTIONARY;
        });
    }
}
