package com.lorbelia.api.fleet.model;

/**
 * One share of a fleet item with another account.
 */
public class FleetItemSharing {
    public String fleetItemId;
    public String sharingWithId;
    public FleetItemPermissions permissions;
}
