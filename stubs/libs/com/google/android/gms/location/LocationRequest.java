// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location),
// which cannot be had here. The app names only its priority levels; the project's own
// FusedLocationProvider takes them as plain ints and reads positions from LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
    /** The most accurate fix the device can give (satellites). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Block-level accuracy (network); GeoTrackService asks for this one as 102. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private LocationRequest() {
    }
}
