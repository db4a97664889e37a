/*
 * Robolectric test of the geo page. It registers a zone and two devices of the signed-in user on
 * the geo server, one with a position and one without, then opens the page and checks its map.
 * Only the placed device gets a marker, and a marker tap toasts its title. A refreshed position
 * moves the same marker, and a tap inside a zone opens no dialog. After detaching and reattaching
 * the page, the new map must draw zones and markers again, and the settings item must start
 * settings on the geo preferences.
 */
package com.lorbelia.ui.main.modules.geo.fragments;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.api;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.call;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.geo.Constants;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.geo.model.GeoObject;
import com.lorbelia.api.geo.model.GeoObjectType;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.KidsTesting;
import com.lorbelia.ui.settings.SettingsActivity;
import com.lorbelia.ui.settings.fragments.GeoPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(AppTestRunner.class)
public class GeoFragmentTest {
    /** A device of the signed-in user on the geo server, at a place when one is given. */
    private static GeoAPI addObject(String name, LatLng at) {
        GeoObject object = new GeoObject();
        object.displayName = name;
        object.type = GeoObjectType.User;
        // Derived from the name, so "Phone" registers as "Phone-device" and each object has its
        // own device id.
        object.deviceId = name + "-device";
        // Registering through the signed-in user's API returns the device's token.
        Token token = call(api(GeoAPI.class, Constants.Geo.getGeoApi()).registerObject(object));
        // This API carries the device's token, so positions sent through it are the device's own.
        GeoAPI device = App.get().getAPIFactory().create(GeoAPI.class, Constants.Geo.getGeoApi(), new MasterToken(token));
        // With no position the device stays unplaced, and the map should show no marker for it.
        if (at != null)
            call(device.sendPosition(Collections.singletonList(new GeoLocation(at.latitude, at.longitude))));
        return device;
    }

    @Test
    public void geoPageShowsZonesAndPlacedObjectsAndOpensItsSettings() {
        KidsTesting.signIn("Gil");
        KidsTesting.addZone("Home", 55.72, 37.50, 55.72, 37.52, 55.70, 37.52);
        GeoAPI phoneDevice = addObject("Phone", new LatLng(55.75, 37.61));
        // Car is left without a position, so one marker is expected below.
        addObject("Car", null);

        MainActivity main = KidsTesting.open(GeoFragment.class);
        GoogleMap map = KidsTesting.map(KidsTesting.page(main));
        waitFor(() -> map.getPolygons().size() == 1 && map.getMarkers().size() == 1);
        assertEquals(main.getString(R.string.page_geo), main.getSupportActionBar().getTitle());

        Marker phone = map.getMarkers().get(0);
        assertEquals("Phone", phone.getTitle());
        assertEquals(new LatLng(55.75, 37.61), phone.getPosition());
        map.clickMarker(phone);
        assertEquals("Phone", ShadowToast.getTextOfLatestToast());
        // A refresh moves the object's marker.
        call(phoneDevice.sendPosition(Collections.singletonList(new GeoLocation(55.76, 37.62))));
        // Asks the controller to refresh at once rather than wait for its schedule.
        App.get().getGeoController().requestGeoObjectsUpdate();
        // Reads the earlier Marker reference, so the existing marker must move rather than be
        // replaced.
        waitFor(() -> phone.getPosition().equals(new LatLng(55.76, 37.62)));
        assertEquals(1, map.getMarkers().size());
        // Zones are only shown here: a tap on one opens no menu.
        ShadowDialog.reset();
        // Inside the Home triangle: at longitude 37.515 its slanted edge is at latitude 55.705,
        // and 55.715 lies between that and 55.72.
        map.clickMap(new LatLng(55.715, 37.515));
        Screens.idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A new view of the page (as after a trip through the back stack) shows them again.
        Fragment page = KidsTesting.page(main);
        // Detaching destroys the fragment's view and map. Attaching creates new ones, which must
        // be filled again.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // Fetched again, since the earlier map belonged to the destroyed view.
        GoogleMap again = KidsTesting.map(page);
        waitFor(() -> again.getPolygons().size() == 1 && again.getMarkers().size() == 1);

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The intent must also select the geo preference fragment through the PreferenceActivity
        // extra.
        assertEquals(GeoPreferenceFragment.class.getName(), settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }
}
