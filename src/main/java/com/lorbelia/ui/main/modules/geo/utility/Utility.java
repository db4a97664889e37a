/*
 * Converts between a map polygon's points and the GeoVertex list used by the geo API.
 */
package com.lorbelia.ui.main.modules.geo.utility;

import com.lorbelia.api.geo.model.GeoVertex;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

public class Utility {
    public static List<GeoVertex> toVertexes(Polygon poly) {
        List<LatLng> locations = poly.getPoints();

        // Fewer than three points returns null; with four points, a closed triangle, the loop
        // copies the first three.
        if (locations.size() < 3)
            return null;
        List<GeoVertex> values = new ArrayList<>(locations.size() - 1);

        // Skip last point (it is replica of first)
        for (int n = 0; locations.size() - 1 != n; ++n) {
            LatLng point = locations.get(n);
            values.add(new GeoVertex(point.latitude, point.longitude));
        }

        return values;
    }

    public static List<LatLng> toPoly(List<GeoVertex> from) {
        // No closing point is appended; the returned list has one LatLng per vertex.
        List<LatLng> points = new ArrayList<>(from.size());
        for (GeoVertex v : from)
        {
            LatLng point = new LatLng(v.latitude, v.longitude);
            points.add(point);
        }

        return points;
    }
}
