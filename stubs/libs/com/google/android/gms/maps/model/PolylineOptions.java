// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Play services maps),
// which cannot be had here: the settings of a line before GoogleMap.addPolyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> mPoints = new ArrayList<>();
    float mWidth = 10.0f;
    int mColor = 0xff000000;
    boolean mGeodesic;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        mGeodesic = geodesic;
        return this;
    }
}
