/*
 * Notification device with its channels, offering lookup of a channel by type.
 */
package com.lorbelia.api.notifications.model;

import java.util.ArrayList;
import java.util.List;

public class Device {

    public long id;
    public String name;
    public int typeId;
    public String deviceId;

    public List<Channel> channels = new ArrayList<>();

    public Device(long id, String name, int typeId, String deviceId) {
        super();
        this.id = id;
        this.name = name;
        this.typeId = typeId;
        this.deviceId = deviceId;
    }

    /**
     * Linear scan returning the first channel whose type matches, or null when none does,
     * including for an empty list.
     */
    public Channel getChannel(ChannelType type)
    {
        for (Channel channel : channels)
        {
            if (channel.channelType == type)
                return channel;
        }

        return null;
    }

    public boolean hasChannel(ChannelType type)
    {
        return getChannel(type) != null;
    }

    /**
     * Channels are left out of the text.
     */
    @Override
    public String toString() {
        return "Device{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", typeId=" + typeId +
                ", deviceId=" + deviceId +
                '}';
    }
}
