package com.lorbelia.core.controllers.geo.providers;

import android.location.Location;

/**
 * A source of positions that reports to one listener while started.
 */
public interface ILocationTracker {
    void start();

    void stop();

    /**
     * Asks for one fresh position.
     */
    void lookAround();

    /**
     * The last known position at once, or null.
     */
    Location getLastLocation();

    interface IListener {
        void positionUpdated(Location location);

        void locationProviderUpdated();
    }
}
