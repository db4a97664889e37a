// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps), which cannot
// be had here. A line on a GoogleMap stand-in: it keeps its points and colour and leaves the
// map's line list when removed. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mLayer;
    private final List<LatLng> mPoints;
    private final int mColor;

    /**
     * Made by the GoogleMap stand-in, which passes its live line list; the line adds itself.
     */
    public Polyline(PolylineOptions options, List<Polyline> layer) {
        mLayer = layer;
        mPoints = new ArrayList<>(options.mPoints);
        mColor = options.mColor;
        layer.add(this);
    }

    /**
     * A copy of the line's points, in the order they were added.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getColor() {
        return mColor;
    }

    public void remove() {
        mLayer.remove(this);
    }
}
