/*
 * Lets a user edit a Google Maps polygon in place: the constructor puts one draggable marker on
 * each vertex and registers the editor as the map's polygon-click, marker-click, marker-drag and
 * map-click listener. Dragging a marker moves its vertex, clicking a marker deletes its vertex,
 * clicking the map inserts a vertex on the nearest edge, and clicking a polygon ends editing. An
 * edit is kept only if PolygonUtils.isSimple accepts the new outline. mMarkers must stay
 * index-aligned with the list from polyPoints, because each listener finds a vertex by its
 * marker's list position.
 */
package com.torririx.polyeditor;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class PolyEditor implements GoogleMap.OnPolygonClickListener
{
    private final GoogleMap mMap;
    private Polygon mPoly;

    /**
     * Marker i stands for vertex i of polyPoints(); every add, delete and rebuild keeps that
     * order.
     */
    private final List<Marker> mMarkers = new ArrayList<>();
    private final BitmapDescriptor mPin;

    private final GoogleMap.OnMarkerDragListener mEditListener = new GoogleMap.OnMarkerDragListener()
    {
        // Stays -1 when the dragged marker is not in mMarkers, and the other two callbacks then
        // ignore the drag.
        private int editIndex = -1;
        // Fill color from before the drag, restored when the drag ends.
        private int savedState;

        @Override
        public void onMarkerDragStart( Marker marker )
        {
            savedState = mPoly.getFillColor();
            editIndex = mMarkers.indexOf( marker );
        }

        @Override
        public void onMarkerDrag( Marker marker )
        {
            if( -1 == editIndex )
            {
                return;
            }

            // Only the fill color changes while dragging; the polygon's points are set only at
            // drag end.
            List poly = polyPoints();
            poly.set( editIndex, marker.getPosition() );
            // translucent red while the outline crosses itself
            mPoly.setFillColor( PolygonUtils.isSimple( poly ) ? savedState : 1979645952 );
        }

        @Override
        public void onMarkerDragEnd( Marker marker )
        {
            if( -1 == editIndex )
            {
                return;
            }

            List poly = polyPoints();
            // The pre-drag position is kept so the marker can snap back if the outline would cross
            // itself.
            LatLng oldPoint = (LatLng) poly.set( editIndex, marker.getPosition() );

            final int oldSize = poly.size();

            poly = PolygonUtils.validate( poly );

            if( !PolygonUtils.isSimple( poly ) )
            {
                marker.setPosition( oldPoint );
            }
            else
            {
                mPoly.setPoints(poly);

                // If validate changed the vertex count, marker indices no longer match, so all
                // markers are rebuilt.
                if( oldSize != poly.size() )
                {
                    clearMarkers();
                    createMarkers();
                }
                onPolyUpdated(mPoly);
            }
            // Reset in both branches so the fill never keeps the warning color.
            editIndex = -1;
            mPoly.setFillColor(savedState);
        }
    };

    private final GoogleMap.OnMarkerClickListener mDeleteListener =
            new GoogleMap.OnMarkerClickListener()
            {
                @Override
                public boolean onMarkerClick(Marker marker )
                {
                    List poly = polyPoints();
                    // With fewer than four vertices a deletion would leave under three, so the
                    // click is not consumed; returning false lets the map apply its default marker
                    // click handling.
                    if( poly.size() < 4 )
                    {
                        return false;
                    }

                    final int index = mMarkers.indexOf( marker );
                    if( -1 == index )
                    {
                        return false;
                    }

                    poly.remove( index );

                    // A deletion that makes edges cross is refused and the marker stays.
                    if( !PolygonUtils.isSimple( poly ) )
                    {
                        return false;
                    }

                    marker.remove();
                    mMarkers.remove( marker );

                    mPoly.setPoints( poly );
                    onPolyUpdated(mPoly);

                    return true;
                }
            };

    @Override
    public void onPolygonClick( Polygon polygon )
    {
        // Any polygon click ends editing, and detach runs before subclasses get onComplete.
        detach();
        onComplete();
    }
    protected MarkerOptions makeMarker( LatLng point )
    {
        // Draggable so drags reach mEditListener; the anchor puts the bottom center of the pin
        // icon on the vertex.
        return new MarkerOptions()
                .position( point )
                .draggable( true )
                .visible( true )
                .icon( mPin )
                .anchor( 0.5f, 1.0f );
    }
    protected void onPolyUpdated( Polygon poly )
    {
    }

    protected void onComplete(){}

    private final GoogleMap.OnMapClickListener mAddListener = new GoogleMap.OnMapClickListener()
    {
        @Override
        public void onMapClick( LatLng point )
        {
            /* Compute min distance between new point & every segment & insert to correspondent position */
            List poly = polyPoints();

            final int n = poly.size();

            double minSoFar = Double.MAX_VALUE;
            int insertAfter = -1;

            // Edge i runs from vertex i to i+1 mod n, so the last edge closes the ring; ties go to
            // the later edge because only a strictly larger distance is skipped. Example: for a
            // square 0..3 clicked nearest edge 3-0, insertAfter is 3 and the point goes to index
            // 4, after vertex 3.
            for( int i = 0; n != i; )
            {
                final LatLng aFci = (LatLng) poly.get( i % n );
                final LatLng iPl1 = (LatLng) poly.get( ++i % n );

                final double dist = PolygonUtils.squaredDistance( aFci, iPl1, point );

                if( dist > minSoFar )
                {
                    continue;
                }

                minSoFar = dist;
                insertAfter = i - 1;
            }

            // Only an empty vertex list leaves insertAfter at -1.
            if( -1 == insertAfter )
            {
                return;
            }

            poly.add( insertAfter + 1, point );
            poly = PolygonUtils.validate( poly );

            if( !PolygonUtils.isSimple( poly ) )
            {
                return;
            }

            mPoly.setPoints( poly );
            // The marker goes to the same index as its vertex to keep alignment.
            mMarkers.add( insertAfter + 1, mMap.addMarker( makeMarker( point ) ) );
            onPolyUpdated(mPoly);
        }
    };

    private void createMarkers()
    {
        for( LatLng point : (List<LatLng>) polyPoints() )
        {
            mMarkers.add(mMap.addMarker(makeMarker(point) ) );
        }
    }

    private List polyPoints()
    {
        // The last entry is dropped, and markers are created from what remains, so vertex count
        // and marker count agree.
        List output = mPoly.getPoints();
        output.remove( output.size() - 1 );
        return output;
    }

    private void clearMarkers()
    {
        for( Marker m : mMarkers )
        {
            m.remove();
        }
        mMarkers.clear();
    }

    public void detach()
    {
        // The map holds one listener of each kind, so clearing them stops all editing callbacks;
        // afterwards getPoly returns null.
        mMap.setOnMarkerClickListener( null );
        mMap.setOnMarkerDragListener( null );
        mMap.setOnMapClickListener( null );
        mMap.setOnPolygonClickListener( null );
        clearMarkers();
        mPoly = null;
    }

    public Polygon getPoly()
    {
        return mPoly;
    }

    public PolyEditor(GoogleMap map, Polygon poly, BitmapDescriptor pin )
    {
        mMap = map;
        mPoly = poly;
        mPin = pin;

        // Markers come from the current vertices before any listener is set, so mMarkers matches
        // them by index from the start.
        createMarkers();

        mMap.setOnPolygonClickListener( PolyEditor.this );
        mMap.setOnMarkerClickListener( mDeleteListener );
        mMap.setOnMarkerDragListener( mEditListener );
        mMap.setOnMapClickListener( mAddListener );
    }
}
