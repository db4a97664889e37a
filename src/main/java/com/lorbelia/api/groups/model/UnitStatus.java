package com.lorbelia.api.groups.model;

import com.lorbelia.api.security.model.GeoLocation;

/**
 * A response unit of the user: its organisation, whether it is on duty, the device bound to it and
 * its last position.
 */
public class UnitStatus {
    public String id;
    public String organization;
    public boolean isActive;
    public String deviceId;
    public GeoLocation location;
}
