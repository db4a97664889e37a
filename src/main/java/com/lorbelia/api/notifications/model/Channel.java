package com.lorbelia.api.notifications.model;

/**
 * A way of reaching a device: a push token or a phone number, by type.
 */
public class Channel {
    public long id;
    public ChannelType channelType;
    public String recipient;

    public Channel() {
    }

    public Channel(ChannelType channelType, String recipient) {
        this.channelType = channelType;
        this.recipient = recipient;
    }
}
