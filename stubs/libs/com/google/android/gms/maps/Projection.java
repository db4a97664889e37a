// Stand-in for com.google.android.gms.maps.Projection (Google Play services maps), which cannot be
// had here. Turns screen pixels into map points and back with the Web Mercator projection around
// the camera at the time it was taken (a snapshot, as in the library).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    /** Width of the whole world in density-independent pixels at zoom 0. */
    static final double TILE_SIZE = 256.0;

    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorldSize = TILE_SIZE * density * Math.pow(2, camera.zoom);
        mCenterX = worldX(camera.target) * mWorldSize;
        mCenterY = worldY(camera.target) * mWorldSize;
        mWidth = width;
        mHeight = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mCenterX + point.x - mWidth / 2.0;
        double y = mCenterY + point.y - mHeight / 2.0;
        return fromWorld(x / mWorldSize, y / mWorldSize);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location) * mWorldSize - mCenterX;
        // The shorter way round the world.
        if (dx > mWorldSize / 2) {
            dx -= mWorldSize;
        } else if (dx < -mWorldSize / 2) {
            dx += mWorldSize;
        }
        double y = worldY(location) * mWorldSize;
        return new Point((int) Math.round(mWidth / 2.0 + dx), (int) Math.round(mHeight / 2.0 + y - mCenterY));
    }

    /** 0 at the 180th meridian west, growing eastwards to 1. */
    static double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    /** 0 at the top of the Mercator square, 1 at its bottom. */
    static double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }
}
