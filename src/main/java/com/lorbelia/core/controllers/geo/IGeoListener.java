package com.lorbelia.core.controllers.geo;

import com.lorbelia.api.security.model.GeoLocation;

/**
 * A subscriber of GeoState. While any is subscribed the location service runs.
 */
public abstract class IGeoListener {
    public abstract void positionUpdated(GeoLocation location);
}
