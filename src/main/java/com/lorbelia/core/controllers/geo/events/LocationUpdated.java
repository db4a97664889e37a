package com.lorbelia.core.controllers.geo.events;

import android.location.Location;

/**
 * Posted by the location service for every new position.
 */
public class LocationUpdated {
    public final Location location;

    public LocationUpdated(Location location) {
        this.location = location;
    }
}
