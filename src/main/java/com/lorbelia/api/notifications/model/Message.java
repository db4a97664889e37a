package com.lorbelia.api.notifications.model;

/**
 * A notification message, from the history or from a push. sentDate is in milliseconds.
 */
public class Message {
    public long id;
    public long sentDate;
    public Long channelId;
    public String title;
    public String messageShort;
    public String messageMedium;
    public String sound;
    public MessageData messageFull;

    /**
     * The machine-readable part of a message: what it is about and its JSON payload.
     */
    public static class MessageData {
        public String type;
        public String url;
        public String payload;
    }
}
