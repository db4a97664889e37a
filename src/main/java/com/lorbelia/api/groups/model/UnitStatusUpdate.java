package com.lorbelia.api.groups.model;

import com.lorbelia.api.security.model.GeoLocation;

/**
 * A status change sent from this device. Fields left null are not sent.
 */
public class UnitStatusUpdate {
    public String deviceId;
    public Boolean isActive;
    public GeoLocation location;

    public UnitStatusUpdate(String deviceId) {
        this.deviceId = deviceId;
    }
}
