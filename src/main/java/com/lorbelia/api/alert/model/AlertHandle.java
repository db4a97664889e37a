/*
 * Models an alarm object from the manage endpoints: its application and device, the current alarm,
 * an active flag and receivers kept as one comma-separated string. AlertHandleState copies these
 * fields when an update is sent back.
 */
package com.lorbelia.api.alert.model;

import com.lorbelia.api.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;

public class AlertHandle extends Entity {
    private Alert alarm;
    private boolean active;
    /**
     * Public with no setter: AlertHandleState reads it directly, and getReceivers parses it.
     */
    public String receivers;
    /**
     * Public and copied as is into AlertHandleState when an update is built.
     */
    public Dictionary<ExternalReceiver, String> externalReceivers;
    private String application;
    private Date createdAt;
    private String device;
    private List<Integer> devices;
    private String displayName;
    private String geoId;
    private String ownerLink;

    public Alert getAlarm() {
        return alarm;
    }

    public String getApplication() {
        return application;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDevice() {
        return device;
    }

    public List<Integer> getDevices() {
        return devices;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGeoId() {
        return geoId;
    }

    public String getOwnerLink() {
        return ownerLink;
    }

    /**
     * Splits on commas into a new list on each call, so editing the list leaves the field
     * untouched. "a,b" gives [a, b], and null or "" gives an empty list. Because split drops
     * trailing empty entries, "a," gives [a].
     */
    public ArrayList<String> getReceivers() {
        if (receivers == null || receivers.isEmpty()) return new ArrayList<>();

        return new ArrayList<>(Arrays.asList(receivers.split(",")));
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAlarm(Alert alarm) {
        this.alarm = alarm;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDevices(List<Integer> devices) {
        this.devices = devices;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGeoId(String geoId) {
        this.geoId = geoId;
    }

    public void setOwnerLink(String ownerLink) {
        this.ownerLink = ownerLink;
    }
}
