// Stand-in for com.google.android.gms.maps.model.Polygon (Google Play services maps), which cannot
// be had here. A polygon on a GoogleMap stand-in: it keeps its outline, fill and tag and leaves the
// map's polygon list when removed. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> mLayer;
    private List<LatLng> mPoints;
    private int mFillColor;
    private final boolean mClickable;
    private Object mTag;

    /**
     * Made by the GoogleMap stand-in, which passes its live polygon list; the polygon adds itself.
     */
    public Polygon(PolygonOptions options, List<Polygon> layer) {
        mLayer = layer;
        mPoints = new ArrayList<>(options.mPoints);
        mFillColor = options.mFillColor;
        mClickable = options.mClickable;
        layer.add(this);
    }

    /**
     * A new list the caller may change. The outline is closed: when the points were given open,
     * the first point is repeated at the end.
     */
    public List<LatLng> getPoints() {
        List<LatLng> result = new ArrayList<>(mPoints);
        if (!result.isEmpty() && !result.get(0).equals(result.get(result.size() - 1))) {
            result.add(result.get(0));
        }
        return result;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void remove() {
        mLayer.remove(this);
    }
}
