/*
 * Stands in for the app's REST back end, which cannot be had: notification devices, channels,
 * message history, delivery states and push tokens under the "notifications/" prefix.
 */
package com.lorbelia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Notifications {
    /** ChannelType codes as they travel: "0" SMS, "1" email, "2" GCM (Firebase), "3" iOS. */
    static final String SMS = "0", GCM = "2";

    static final class Channel {
        long id;
        String channelType;
        String recipient;
    }

    static final class Device {
        long id;
        String name;
        int typeId;
        String deviceId;
        List<Channel> channels = new ArrayList<>();
        transient String ownerId;
    }

    static final class MessageData {
        String type;
        String payload;
        String url;
    }

    static final class Message {
        long id;
        long sentDate;
        Long channelId;
        String title;
        String messageShort;
        String messageMedium;
        String sound;
        MessageData messageFull;
        transient String userId;
        transient String state;
    }

    private final ReplacementServer mServer;
    private final Map<Long, Device> mDevices = new LinkedHashMap<>();
    private final List<Message> mMessages = new ArrayList<>();
    /** Firebase token per "userId/deviceId". */
    private final Map<String, String> mFirebase = new HashMap<>();
    private long mNextId = 1;

    Notifications(ReplacementServer server) {
        mServer = server;
    }

    /**
     * Adds a message to the user's history, sent now on the user's first push channel (else SMS,
     * else none). type/payload/url fill messageFull when type is not null.
     */
    void notify(String userId, String title, String text, String url, String type, String payload) {
        notify(userId, title, text, url, type, payload, System.currentTimeMillis());
    }

    /** As above, sent at {@code sentDate} (a report of something that happened then). */
    void notify(String userId, String title, String text, String url, String type, String payload, long sentDate) {
        Message m = new Message();
        m.id = mNextId++;
        m.sentDate = sentDate;
        m.userId = userId;
        m.title = title;
        m.messageShort = text;
        m.messageMedium = text;
        Channel channel = channelOf(userId);
        m.channelId = channel != null ? channel.id : null;
        if (type != null) {
            m.messageFull = new MessageData();
            m.messageFull.type = type;
            m.messageFull.payload = payload;
            m.messageFull.url = url;
        }
        mMessages.add(m);
    }

    private Channel channelOf(String userId) {
        Channel sms = null;
        for (Device d : mDevices.values())
            if (d.ownerId.equals(userId))
                for (Channel c : d.channels) {
                    if (GCM.equals(c.channelType))
                        return c;
                    if (sms == null && SMS.equals(c.channelType))
                        sms = c;
                }
        return sms;
    }

    /** The FCM data map the real server would push for the user's latest message, or null. */
    Map<String, String> lastPush(String userId) {
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            Message m = mMessages.get(i);
            if (!m.userId.equals(userId))
                continue;
            Map<String, String> data = new LinkedHashMap<>();
            data.put("id", String.valueOf(m.id));
            data.put("sentDate", String.valueOf(m.sentDate));
            if (m.channelId != null)
                data.put("channelId", String.valueOf(m.channelId));
            data.put("title", m.title);
            data.put("messageShort", m.messageShort);
            data.put("messageMedium", m.messageMedium);
            if (m.messageFull != null)
                data.put("messageFull", Wire.GSON.toJson(m.messageFull));
            return data;
        }
        return null;
    }

    String deliveryState(long messageId) {
        for (Message m : mMessages)
            if (m.id == messageId)
                return m.state;
        return null;
    }

    String firebaseToken(String userId, String deviceId) {
        return mFirebase.get(userId + "/" + deviceId);
    }

    private Device mine(long id, String userId) {
        Device d = mDevices.get(id);
        if (d == null || !d.ownerId.equals(userId))
            throw Wire.error(404, "No such device");
        return d;
    }

    void register() {
        mServer.on("GET", "notifications/Device", r -> {
            String me = mServer.tokens.check(r, "notification.read").userId;
            List<Device> list = new ArrayList<>();
            for (Device d : mDevices.values())
                if (d.ownerId.equals(me))
                    list.add(d);
            return list;
        });
        mServer.on("POST", "notifications/Device", r -> {
            String me = mServer.tokens.check(r, "notification.configure").userId;
            JsonObject in = r.json();
            Device d = new Device();
            d.id = mNextId++;
            d.ownerId = me;
            d.name = Wire.str(in, "name");
            d.typeId = in.has("typeId") ? in.get("typeId").getAsInt() : 0;
            d.deviceId = Wire.str(in, "deviceId");
            mDevices.put(d.id, d);
            return null;
        });
        mServer.on("PUT", "notifications/Device", r -> {
            String me = mServer.tokens.check(r, "notification.configure").userId;
            JsonObject in = r.json();
            Device d = mine(in.has("id") ? in.get("id").getAsLong() : -1, me);
            if (Wire.str(in, "name") != null) d.name = Wire.str(in, "name");
            if (Wire.str(in, "deviceId") != null) d.deviceId = Wire.str(in, "deviceId");
            if (in.has("typeId")) d.typeId = in.get("typeId").getAsInt();
            return null;
        });
        mServer.on("DELETE", "notifications/Device/{id}", r -> {
            String me = mServer.tokens.check(r, "notification.configure").userId;
            mDevices.remove(mine(r.longParam("id"), me).id);
            return null;
        });
        mServer.on("POST", "notifications/Channel/{deviceId}", r -> {
            String me = mServer.tokens.check(r, "notification.configure").userId;
            Device d = mine(r.longParam("deviceId"), me);
            JsonObject in = r.json();
            String type = Wire.str(in, "channelType");
            if (type == null)
                throw Wire.error(400, "channelType is required");
            // One channel per type and device: a second one replaces the recipient
            for (Channel c : d.channels)
                if (type.equals(c.channelType)) {
                    c.recipient = Wire.str(in, "recipient");
                    return null;
                }
            Channel c = new Channel();
            c.id = mNextId++;
            c.channelType = type;
            c.recipient = Wire.str(in, "recipient");
            d.channels.add(c);
            return null;
        });
        mServer.on("DELETE", "notifications/Channel/{id}", r -> {
            String me = mServer.tokens.check(r, "notification.configure").userId;
            long id = r.longParam("id");
            for (Device d : mDevices.values())
                if (d.ownerId.equals(me) && d.channels.removeIf(c -> c.id == id))
                    return null;
            throw Wire.error(404, "No such channel");
        });
        mServer.on("POST", "notifications/PushNotifications/Tokens/Firebase", r -> {
            Tokens.Tok t = mServer.tokens.check(r, null);
            if (t.deviceId == null)
                throw Wire.error(403, "Token is not bound to a device");
            String fcm = Wire.str(r.json(), "Token");
            mFirebase.put(t.userId + "/" + t.deviceId, fcm);
            for (Device d : mDevices.values())
                if (d.ownerId.equals(t.userId) && t.deviceId.equals(d.deviceId))
                    for (Channel c : d.channels)
                        if (GCM.equals(c.channelType))
                            c.recipient = fcm;
            return null;
        });
        // No token: a push can arrive while the app holds none; message and channel identify it.
        mServer.on("POST", "notifications/DeliveryState/{messageId}", r -> {
            long id = r.longParam("messageId");
            String channel = r.q("channelId");
            for (Message m : mMessages)
                if (m.id == id && (m.channelId == null || String.valueOf(m.channelId).equals(channel))) {
                    String state = r.q("state");
                    m.state = "1".equals(state) ? "Seen" : "0".equals(state) ? "Received" : state;
                    return null;
                }
            throw Wire.error(404, "No such message on this channel");
        });
        mServer.on("GET", "notifications/History/{min}/{max}", r -> {
            String me = mServer.tokens.check(r, "notification.read").userId;
            long min = r.longParam("min"), max = r.longParam("max");
            List<Message> list = new ArrayList<>();
            for (Message m : mMessages)
                if (m.userId.equals(me) && m.sentDate >= min && m.sentDate <= max)
                    list.add(m);
            // Newest first, as the history page shows them
            list.sort((a, b) -> Long.compare(b.sentDate, a.sentDate));
            return list;
        });
    }

    static String payload(Object o) {
        JsonElement tree = Wire.GSON.toJsonTree(o);
        return Wire.GSON.toJson(Wire.upperCamel(tree));
    }
}
