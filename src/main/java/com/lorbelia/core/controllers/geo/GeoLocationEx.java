package com.lorbelia.core.controllers.geo;

import android.location.Location;

import com.lorbelia.api.security.model.GeoLocation;

/**
 * A GeoLocation made from an Android Location. It adds no fields, so it travels as a GeoLocation.
 */
public class GeoLocationEx extends GeoLocation {
    /**
     * A position closer than this to the last one, in metres, is taken as the same place.
     */
    private static final float sMIN_DISTANCE = 20;
    /**
     * The same place is reported again once this much time has passed, in milliseconds.
     */
    private static final long sMAX_SILENCE = 5 * 60 * 1000;

    public GeoLocationEx(Location location) {
        super(location.getLatitude(), location.getLongitude());
        provider = location.getProvider();
        time = location.getTime();
        if (location.hasAccuracy())
            accuracy = location.getAccuracy();
        if (location.hasAltitude())
            altitude = location.getAltitude();
        if (location.hasSpeed())
            speed = location.getSpeed();
        if (location.hasBearing())
            bearing = location.getBearing();
    }

    /**
     * True when newLocation is at the place of last (within its accuracy, at least 20 m) and not
     * enough time has passed since last. False when there is no last position.
     */
    public static boolean locationCloseEnough(GeoLocation newLocation, GeoLocation last) {
        if (last == null)
            return false;

        float[] distance = new float[1];
        Location.distanceBetween(last.getLatitude(), last.getLongitude(),
                newLocation.getLatitude(), newLocation.getLongitude(), distance);
        float limit = sMIN_DISTANCE;
        if (newLocation.getAccuracy() != null)
            limit = Math.max(limit, newLocation.getAccuracy());
        if (distance[0] >= limit)
            return false;

        if (newLocation.getTime() == null || last.getTime() == null)
            return true;
        return newLocation.getTime() - last.getTime() < sMAX_SILENCE;
    }
}
