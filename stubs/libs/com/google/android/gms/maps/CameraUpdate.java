// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps), which cannot
// be had here: a camera change made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        /**
         * The camera after the change, for a map of the given size in pixels.
         */
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change mChange;

    CameraUpdate(Change change) {
        mChange = change;
    }
}
