package com.lorbelia.api.fleet.model;

/**
 * A tracker install that registers itself or asks for its configuration.
 */
public class FleetItemInstance {
    public String id;
    public String pin;
    public String deviceId;
    public String platform;
}
