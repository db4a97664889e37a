package com.torririx.polyeditor;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.KidsTesting;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

/**
 * The zone editor of the kids map: its vertex markers and the rules of the outline.
 */
@RunWith(AppTestRunner.class)
public class PolyEditorTest {
    private static final LatLng A = new LatLng(55.72, 37.50), B = new LatLng(55.72, 37.52),
            C = new LatLng(55.70, 37.52), D = new LatLng(55.70, 37.50);

    @Test
    public void outlineStaysSimpleWithAtLeastThreeVertices() {
        KidsTesting.signIn("Pia");
        KidsTesting.addZone("Home", A.latitude, A.longitude, B.latitude, B.longitude,
                C.latitude, C.longitude, D.latitude, D.longitude);
        MainActivity main = KidsTesting.open(KidsFragment.class);
        GoogleMap map = KidsTesting.kidsMap(main);
        waitFor(() -> map.getPolygons().size() == 1);
        Polygon zone = map.getPolygons().get(0);
        int fill = zone.getFillColor();

        map.clickMap(new LatLng(55.71, 37.51));
        KidsTesting.chooseFromDialog(0);
        List<Marker> pins = map.getMarkers();
        assertEquals(4, pins.size());
        assertTrue(pins.get(0).isDraggable());

        // A drag that makes the outline cross itself is undone.
        map.dragMarker(pins.get(0), new LatLng(55.69, 37.51));
        assertEquals(A, pins.get(0).getPosition());
        assertEquals(Arrays.asList(A, B, C, D, A), zone.getPoints());
        assertEquals(fill, zone.getFillColor());

        LatLng a2 = new LatLng(55.73, 37.49);
        map.dragMarker(pins.get(0), a2);
        assertEquals(Arrays.asList(a2, B, C, D, a2), zone.getPoints());

        // A tap on a pin takes its vertex away, but never below three.
        map.clickMarker(pins.get(1));
        assertEquals(Arrays.asList(a2, C, D, a2), zone.getPoints());
        map.clickMarker(pins.get(2));
        assertEquals(Arrays.asList(a2, C, D, a2), zone.getPoints());
        assertEquals(3, map.getMarkers().size());

        // A tap beside the outline adds a vertex on the nearest edge.
        LatLng e = new LatLng(55.69, 37.51);
        map.clickMap(e);
        assertEquals(Arrays.asList(a2, C, e, D, a2), zone.getPoints());
        assertEquals(4, map.getMarkers().size());
    }
}
