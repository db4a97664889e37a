/*
 * Feeds positions from Android's LocationManager to one IListener, ordering providers by the
 * priority given at construction. start subscribes this object to each provider the device has,
 * with the fastest interval and no minimum distance, and stop removes both the regular and the
 * one-off subscriptions. lookAround asks the first enabled provider for a single fix through a
 * separate listener. Every fix, regular or one-off, is stored as the last location before it is
 * passed on. start, stop and getLastLocation are synchronized, and fixes arrive on the main
 * looper.
 */
package com.lorbelia.core.controllers.geo.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lorbelia.core.utility.Permissions;
import com.lorbelia.core.utility.logging.Logger;
import com.google.android.gms.location.LocationRequest;

/**
 * Positions from the device's location providers: GPS for high accuracy, the network provider
 * otherwise, both when available. Does nothing without the location permission.
 */
public class FusedLocationProvider implements ILocationTracker, LocationListener {
    private static final String TAG = "FusedLocationProvider";

    private final Context mContext;
    private final IListener mListener;
    private final long mFastestInterval;
    /**
     * Compared only with PRIORITY_HIGH_ACCURACY, so any other value puts the network provider
     * first.
     */
    private final int mPriority;
    private final LocationManager mLocationManager;
    /**
     * Set by each fix from either listener, and getLastLocation prefers it to the system's cached
     * fixes.
     */
    private Location mLastLocation;
    /**
     * Prevents a second subscription and is set only when start gets through without a
     * SecurityException.
     */
    private boolean mStarted;
    /**
     * Takes the one-off fixes of lookAround. A listener already subscribed to a provider would
     * have its regular updates replaced by the one-off request.
     */
    private final LocationListener mOneOff = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            FusedLocationProvider.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public FusedLocationProvider(Context context, IListener listener, long interval, long fastestInterval, int priority) {
        // Keeps the application context so the provider holds no activity.
        mContext = context.getApplicationContext();
        mListener = listener;
        // LocationManager takes only the shortest time between updates.
        mFastestInterval = fastestInterval;
        mPriority = priority;
        // May be null when the service is absent; stop skips the null check because it passes its
        // guard only after a successful start.
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private String[] getProviders() {
        // The order sets the preference: high accuracy gives GPS then network, which lookAround
        // and getLastLocation try in turn, while start subscribes to both.
        if (mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY)
            return new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        return new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
    }

    @Override
    public synchronized void start() {
        // Returns quietly when already started or lacking a manager or permission, so a later call
        // can start once permission is granted.
        if (mStarted || mLocationManager == null || !Permissions.canGPS(mContext))
            return;
        try {
            for (String provider : getProviders()) {
                // getAllProviders includes disabled providers, so a provider that is present but
                // off is still subscribed.
                if (mLocationManager.getAllProviders().contains(provider))
                    mLocationManager.requestLocationUpdates(provider, mFastestInterval, 0, this, Looper.getMainLooper());
            }
            mStarted = true;
        } catch (SecurityException e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public synchronized void stop() {
        if (!mStarted)
            return;
        mStarted = false;
        // Both listeners are removed so a pending one-off fix cannot arrive after stop.
        mLocationManager.removeUpdates(this);
        mLocationManager.removeUpdates(mOneOff);
    }

    @Override
    public void lookAround() {
        if (mLocationManager == null || !Permissions.canGPS(mContext))
            return;
        try {
            for (String provider : getProviders()) {
                // Unlike start, only enabled providers count, and only the first of them in
                // priority order is asked.
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestSingleUpdate(provider, mOneOff, Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public synchronized Location getLastLocation() {
        // A fix this object received wins; otherwise each provider's system cached fix, which may
        // be old, is tried in priority order.
        if (mLastLocation != null || mLocationManager == null || !Permissions.canGPS(mContext))
            return mLastLocation;
        try {
            for (String provider : getProviders()) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            }
        } catch (SecurityException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the store is locked, so the listener's work does not hold up start, stop or
        // getLastLocation on other threads.
        synchronized (this) {
            mLastLocation = location;
        }
        mListener.positionUpdated(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status, enable and disable changes all become one signal, and the listener must look up
        // provider state itself.
        mListener.locationProviderUpdated();
    }

    @Override
    public void onProviderEnabled(String provider) {
        mListener.locationProviderUpdated();
    }

    @Override
    public void onProviderDisabled(String provider) {
        mListener.locationProviderUpdated();
    }
}
