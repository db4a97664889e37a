package com.lorbelia.api.fleet.model;

/**
 * The error body of a refused fleet item creation.
 */
public class FleetItemCreateError {
    public String error;
}
