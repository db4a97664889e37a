/*
 * Plane-geometry helpers for the editor that treat latitude as x and longitude as y in raw
 * degrees. A segment-intersection test is the basis of a simplicity test for a closed vertex ring,
 * and a point-to-segment squared distance picks where a new vertex is inserted.
 */
package com.torririx.polyeditor;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

abstract class PolygonUtils
{
    /**
     * Passes the latitude and longitude of each point as the coordinate pairs, and tests segment a-b
     * against segment c-d.
     */
    public static boolean segmentsIntersect( LatLng a, LatLng  b, LatLng  c, LatLng  d )
    {
        return segmentsIntersectCoords( a.latitude, a.longitude,
                b.latitude, b.longitude,
                c.latitude, c.longitude,
                d.latitude, d.longitude );
    }

    public static boolean segmentsIntersectCoords(double ax, double ay, double bx, double by,
                                                  double cx, double cy, double dx, double dy){
        double ab_x = bx - ax;
        double ab_y = by - ay;

        double ac_x = cx - ax;
        double ac_y = cy - ay;

        double ad_x = dx - ax;
        double ad_y = dy - ay;

        // ab_ac and ab_ad are cross products of AB with AC and AD; their signs give the side of
        // line AB that c and d lie on, zero meaning on the line.
        double ab_ac = ab_x * ac_y - ac_x * ab_y;

        double ab_ad = ab_x * ad_y - ad_x * ab_y;

        // Both zero means all four points are collinear, so overlap is checked along x, or along y
        // when AB is vertical; a zero-length AB returns false.
        if( ab_ac == 0 && ab_ad == 0 )
        {
            if( ab_x != 0 )
            {
                // True when c and d straddle or touch a, or when c lies on b's side of a and c or
                // d is no farther than b. Example: a(0,0), b(2,0), c(1,0), d(3,0) gives ac_x 1
                // within ab_x 2, so true.
                if( ( ad_x*ac_x <= 0 ) || ( ac_x*ab_x >= 0 && ( ab_x > 0 ?  ( ac_x <= ab_x || ad_x <= ab_x ) : ( ac_x >= ab_x || ad_x >= ab_x ) ) ) )
                    return true;
                else
                    return false;
            }

            else if( ab_y != 0 )
            {
                if( (ad_y*ac_y <= 0) || ( (ac_y*ab_y>=0) && (ab_y>0 ? (ac_y<=ab_y || ad_y<=ab_y) : (ac_y>=ab_y || ad_y>=ab_y)) ) )
                    return true;
                else
                    return false;
            }

            else
                return false;
        }

        // orientations of a and b relative to segment c-d
        double cd_ca = ac_x * ad_y - ad_x * ac_y;
        // The cross product of CD and CB, expanded from terms already computed instead of new
        // differences.
        double cd_cb = ab_ac + cd_ca - ab_ad;

        // Crossing or touching: c and d lie on opposite sides of line AB or on it, and a and b
        // likewise for line CD. Example: a(0,0), b(2,2), c(0,2), d(2,0) give ab_ac 4, ab_ad -4,
        // cd_ca -4, cd_cb 4, so both products are negative.
        if( ab_ac * ab_ad <= 0 && cd_ca * cd_cb <= 0 )
            return true;

        return false;
    }

    public static List validate( List poly )
    {
        isSimple( poly );

        return poly;
    }

    /**
     * Returns the squared distance between <var>point</var> and
     * <var>start</var>-<var>end</var> segment.
     */
    public static double squaredDistance( LatLng start, LatLng end, LatLng point )
    {
        return squaredSegmentDistance(
                start.latitude, start.longitude,
                end.latitude, end.longitude,
                point.latitude, point.longitude );
    }

    /**
     * Checks that no two non-adjacent edges of the polygon intersect.
     *
     * @param poly List<LatLng>
     * @return true if poly has at least 3 points and no intersections
     */
    public static boolean isSimple( List poly )
    {
        final int n = poly.size();
        if( n < 3 )
        {
            return false;
        }

        // A triangle has no non-adjacent edge pairs to test.
        if( 3 == n )
        {
            return true;
        }

        // Edge a-b runs from vertex aFca-1 to vertex aFca mod n.
        for( int aFca = 0; n != aFca; )
        {
            final LatLng a = (LatLng) poly.get( aFca % n );
            ++aFca;
            final LatLng b = (LatLng) poly.get( aFca % n );

            // Pairs it with edges c-d starting two vertices later, and the break stops at the edge
            // ending at a, which shares a vertex. For n = 4 this tests edge 0-1 against 2-3 and
            // edge 1-2 against 3-0; for the last edge the counter starts above n, so that loop
            // ends through the break.
            for( int dFcd = aFca + 1; n != dFcd; )
            {
                final int ival = dFcd;
                final int modValue = ++dFcd % n;
                if( modValue == aFca - 1 )
                {
                    break;
                }

                final LatLng d = (LatLng) poly.get( modValue  );

                final int k = ival % n;
                final LatLng c = (LatLng) poly.get( k );

                if( segmentsIntersect( a, b, c, d ) )
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the squared distance between the point (x, y) and the segment
     * from (sx, sy) to (ex, ey).
     */
    private static double squaredSegmentDistance( double sx, double sy,
                                          double ex, double ey,
                                          double x, double y )
    {
        double output;

        final double dp_x = ex - sx;
        final double dp_y = ey - sy;

        final double dq_x = x - sx;
        final double dq_y = y - sy;

        // A non-positive dot product of segment and start-to-point puts the projection at or
        // before start, so the distance to start is used; a zero-length segment lands here too, so
        // the division below never sees zero.
        if( ( dp_x*dq_x + dp_y*dq_y ) <= 0 )
        {
            output = (dq_x)*(dq_x) + (dq_y)*(dq_y);
        }
        else
        {
            // dr is the vector from the point to end.
            final double dr_x = dp_x - dq_x;
            final double dr_y = dp_y - dq_y;

            // A non-positive dot product here puts the projection at or past end.
            if( ( dp_x*dr_x + dp_y*dr_y  ) <= 0 )
            {
                output = (dr_x)*(dr_x) + (dr_y)*(dr_y);
            }
            else
            {
                // s is the cross product of dr and dp, and its square over the squared segment
                // length is the squared perpendicular distance. Example: segment (0,0)-(4,0) and
                // point (2,3) give s = 12 and 144 / 16 = 9.
                final double s = dr_x*dp_y - dr_y*dp_x;
                output = ( s*s ) / ( dp_x*dp_x + dp_y*dp_y );
            }
        }

        return output < 0 ? 0 : output;
    }
}
