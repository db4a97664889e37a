/*
 * Robolectric test of editing and deleting a zone on the kids map. A tap inside a zone opens a
 * dialog naming it: its first choice starts an edit with draggable vertex markers, and its second
 * deletes the zone. Dragging a marker and tapping the zone again saves the moved vertex to the
 * server. Deleting removes both the polygon and the server's zone. After the edit, a new tracker
 * position must move the camera to it, which the test drives by idling the main looper repeatedly.
 */
package com.lorbelia.ui.main.modules.geo.contollers;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.api.geo.model.GeoZone;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.KidsTesting;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(AppTestRunner.class)
public class GeoZoneViewControllerTest {
    @Test
    public void editedZoneIsSavedAndADeletedOneLeavesMapAndServer() {
        KidsTesting.signIn("Rex");
        // Home is a four-vertex square around 55.71, 37.51. Park is a triangle elsewhere.
        KidsTesting.addZone("Home", 55.72, 37.50, 55.72, 37.52, 55.70, 37.52, 55.70, 37.50);
        KidsTesting.addZone("Park", 55.80, 37.60, 55.81, 37.60, 55.81, 37.61);
        MainActivity main = KidsTesting.open(KidsFragment.class);
        GoogleMap map = KidsTesting.kidsMap(main);
        waitFor(() -> map.getPolygons().size() == 2);

        // The point lies inside Home only, so the dialog must list Home.
        map.clickMap(new LatLng(55.71, 37.51));
        assertTrue(KidsTesting.texts(KidsTesting.dialog().getWindow().getDecorView()).contains("Home"));
        KidsTesting.chooseFromDialog(0);
        // Marker 1 is Home's second vertex, as the checks at 443 and 444 read back.
        map.dragMarker(map.getMarkers().get(1), new LatLng(55.73, 37.53));
        // A tap on the zone ends the edit and saves it.
        map.clickMap(new LatLng(55.71, 37.51));
        // Saving ends the edit, so every vertex marker is gone.
        assertEquals(0, map.getMarkers().size());
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        GeoZone home = KidsTesting.zones().get(0);
        // Dragging moves a vertex without adding one, so Home keeps four.
        assertEquals(4, home.vertexes.size());
        assertEquals(55.73, home.vertexes.get(1).latitude, 1e-9);
        assertEquals(37.53, home.vertexes.get(1).longitude, 1e-9);

        // The zone menu comes back after an edit; this time the zone goes.
        map.clickMap(new LatLng(55.71, 37.51));
        // Choice 1 of the zone dialog deletes the zone.
        KidsTesting.chooseFromDialog(1);
        waitFor(() -> map.getPolygons().size() == 1);
        List<GeoZone> zones = KidsTesting.zones();
        assertEquals(1, zones.size());
        assertEquals("Park", zones.get(0).name);

        // With the edit over, the map zooms to the trackers again as their positions come in.
        FleetItem ann = KidsTesting.addItem("Ann");
        // Timestamped now, so it counts as the tracker's current position.
        TestServer.get().addPosition(ann.geoId, 55.60, 37.40, System.currentTimeMillis());
        // Each round idles the main looper five seconds so timed updates can run. The camera
        // target must then sit within 1e-6 degrees of Ann's position.
        Screens.waitFor("the zoom", 20, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)),
                () -> Math.abs(map.getCameraPosition().target.latitude - 55.60) < 1e-6
                        && Math.abs(map.getCameraPosition().target.longitude - 37.40) < 1e-6);
    }
}
