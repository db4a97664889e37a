// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps), which cannot
// be had here. A marker on a GoogleMap stand-in: it keeps its state and leaves the map's marker
// list when removed. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mLayer;
    private LatLng mPosition;
    private String mTitle;
    private Object mTag;
    private BitmapDescriptor mIcon;
    private float mAnchorU;
    private float mAnchorV;
    private final boolean mDraggable;
    private boolean mInfoWindowShown;

    /**
     * Made by the GoogleMap stand-in, which passes its live marker list; the marker adds itself.
     */
    public Marker(MarkerOptions options, List<Marker> layer) {
        if (options.mPosition == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mLayer = layer;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mIcon = options.mIcon;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
        mDraggable = options.mDraggable;
        layer.add(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = position;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAnchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    /**
     * Only a marker with a title has an info window; showing it hides the one of any other marker
     * on the same map.
     */
    public void showInfoWindow() {
        if (mTitle == null || !mLayer.contains(this)) {
            return;
        }
        for (Marker m : mLayer) {
            m.mInfoWindowShown = false;
        }
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mInfoWindowShown = false;
        mLayer.remove(this);
    }
}
