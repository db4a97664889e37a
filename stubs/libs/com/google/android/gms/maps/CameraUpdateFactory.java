// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps), which
// cannot be had here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, density) -> CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /**
     * Centres the box and takes the largest zoom at which it fits inside the map less the padding
     * (in pixels) on each side.
     *
     * @throws IllegalStateException, when applied, if the map has not been laid out yet
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            double west = Projection.worldX(bounds.southwest);
            double east = Projection.worldX(bounds.northeast);
            if (east < west) {
                east += 1.0;
            }
            double north = Projection.worldY(bounds.northeast);
            double south = Projection.worldY(bounds.southwest);

            // Size of the box in pixels at zoom 0.
            double spanX = (east - west) * Projection.TILE_SIZE * density;
            double spanY = (south - north) * Projection.TILE_SIZE * density;
            double freeX = Math.max(1, width - 2 * padding);
            double freeY = Math.max(1, height - 2 * padding);
            double zoom = Math.min(
                    spanX > 0 ? log2(freeX / spanX) : Double.POSITIVE_INFINITY,
                    spanY > 0 ? log2(freeY / spanY) : Double.POSITIVE_INFINITY);

            LatLng center = Projection.fromWorld((west + east) / 2, (north + south) / 2);
            return CameraPosition.fromLatLngZoom(center, (float) Math.min(zoom, GoogleMap.MAX_ZOOM));
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
