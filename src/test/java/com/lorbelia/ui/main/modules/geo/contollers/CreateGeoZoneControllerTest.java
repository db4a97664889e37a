/*
 * Robolectric test of creating a geo zone from the kids map. With one zone already on the server,
 * it moves the camera and opens the speed dial's create-zone action, whose overlay lays a frame
 * over the map. The name field must be prefilled with the base name and a number, and saving must
 * be disabled for a name already in use. After saving, the overlay hides and the dial returns. The
 * new zone's four corners, read back from the server, must project onto the frame's corners within
 * one pixel.
 */
package com.lorbelia.ui.main.modules.geo.contollers;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.lorbelia.R;
import com.lorbelia.api.geo.model.GeoVertex;
import com.lorbelia.api.geo.model.GeoZone;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.KidsTesting;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class CreateGeoZoneControllerTest {
    @Test
    public void zoneIsTheMapAreaInTheViewfinder() {
        KidsTesting.signIn("Zoe");
        // The arguments after the name are latitude and longitude pairs, so this zone has three
        // vertices.
        KidsTesting.addZone("Zone 1", 55.70, 37.50, 55.72, 37.50, 55.72, 37.52);
        MainActivity main = KidsTesting.open(KidsFragment.class);
        GoogleMap map = KidsTesting.kidsMap(main);
        waitFor(() -> map.getPolygons().size() == 1);
        // Moves away from Zone 1, so the frame covers a new area.
        map.moveCameraByGesture(CameraUpdateFactory.newLatLngZoom(new LatLng(55.75, 37.60), 14));

        SpeedDialView dial = main.findViewById(R.id.btn_speed_dial);
        dial.getMainFab().performClick();
        // Idling lets the opened dial build its action items before one is looked up.
        Screens.idle();
        ((FabWithLabelView) main.findViewById(R.string.btn_create_geozone)).getFab().performClick();
        View overlay = main.findViewById(R.id.cnt_zone_mask);
        View frame = overlay.findViewById(R.id.cnt_mask);
        // Waits until the frame is laid out, since its edges are the corners checked at the end.
        waitFor(() -> frame.getWidth() > 0);
        assertEquals(View.GONE, dial.getVisibility());

        EditText name = overlay.findViewById(R.id.ed_zone_name);
        // With one zone already stored, the suggested name ends in 2.
        assertEquals(main.getString(R.string.geozone_base_name) + " 2", name.getText().toString());
        name.setText("Zone 1");
        // A name equal to an existing zone's disables saving.
        assertFalse(overlay.findViewById(R.id.btn_save).isEnabled());
        name.setText("Home");
        assertTrue(overlay.findViewById(R.id.btn_save).isEnabled());

        // Taken before saving, so the corners are checked against the camera the frame was drawn
        // over.
        Projection projection = map.getProjection();
        overlay.findViewById(R.id.btn_save).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, dial.getVisibility());
        waitFor(() -> map.getPolygons().size() == 2);

        // Index 1 is the new zone, stored after Zone 1.
        GeoZone home = KidsTesting.zones().get(1);
        assertEquals("Home", home.name);
        assertEquals("Fleet", home.metadata);
        List<GeoVertex> corners = home.vertexes;
        assertEquals(4, corners.size());
        // The corners must run top-left, top-right, bottom-right, bottom-left.
        assertCorner(projection, corners.get(0), frame.getLeft(), frame.getTop());
        assertCorner(projection, corners.get(1), frame.getRight(), frame.getTop());
        assertCorner(projection, corners.get(2), frame.getRight(), frame.getBottom());
        assertCorner(projection, corners.get(3), frame.getLeft(), frame.getBottom());

    }

    private static void assertCorner(Projection projection, GeoVertex corner, int x, int y) {
        Point point = projection.toScreenLocation(new LatLng(corner.latitude, corner.longitude));
        // One pixel of tolerance absorbs rounding between latitude/longitude and screen pixels.
        assertEquals(x, point.x, 1);
        assertEquals(y, point.y, 1);
    }
}
