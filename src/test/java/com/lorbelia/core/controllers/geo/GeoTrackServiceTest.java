/*
 * Drives location tracking end to end against the test server. Switching the geo settings on
 * starts GeoTrackService, and simulated network fixes then pass through the service to the
 * server's track and onto the event bus. A token change is followed until the service gives up.
 * The test subscribes itself to the bus to count LocationUpdated events, fix() advances the main
 * looper's clock before each simulated position, and track() reads back what the server stored.
 * The order of steps matters: tracking is switched on before any fix, and tokens are expired on
 * the server before the fix that must meet the refusal.
 */
package com.lorbelia.core.controllers.geo;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.api;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.call;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

import com.lorbelia.App;
import com.lorbelia.api.geo.Constants;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.geo.model.GeoObject;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.core.controllers.geo.events.LocationUpdated;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.kids.KidsTesting;
import com.lorbelia.ui.settings.SettingsActivity;
import com.lorbelia.ui.settings.fragments.GeoPreferenceFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class GeoTrackServiceTest {
    /**
     * Every LocationUpdated event the bus delivers while this test is registered, whether or not
     * that position was uploaded.
     */
    private final List<Location> mPosted = new ArrayList<>();

    @Subscribe
    public void onLocation(LocationUpdated event) {
        mPosted.add(event.location);
    }

    /**
     * A position from the network provider, a minute after the last one (the service asks for
     * one a minute at most).
     */
    private static void fix(double latitude, double longitude) {
        // Advancing the looper clock by 61 seconds first puts each simulated fix outside the
        // minute since the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock stamp and the elapsed-realtime stamp come from the clocks just
        // advanced, so the fix carries the current time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** The track of the user's only geo object, as the server holds it. */
    private static List<GeoLocation> track() {
        GeoAPI geo = api(GeoAPI.class, Constants.Geo.getGeoApi());
        List<GeoObject> objects = call(geo.getKnownGeoID());
        // With no geo object on the server yet the track is an empty list, which lets waitFor poll
        // before the first upload. Otherwise the whole history of the first object, from 0 to
        // Long.MAX_VALUE, is fetched.
        return objects.isEmpty() ? new ArrayList<>() : call(geo.getHistory(objects.get(0).geoID, 0, Long.MAX_VALUE));
    }

    private static String storedToken() {
        // The token the tracker keeps under its own key. The test compares it before and after the
        // page asks for a new one.
        return App.get().getPreferences().restoreToken(GeoTrackerDelegate.GEO_TRACK_SERVICE_TOKEN).getAccessToken();
    }

    @Test
    public void positionsAreUploadedWhileTrackingIsOnUntilTheTokenIsRefused() {
        String login = KidsTesting.signIn("Gus");
        shadowOf(App.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registered before tracking is switched on, so the event for the very first fix is
        // counted.
        EventBus.getDefault().register(this);

        // The user turns tracking on in the geo settings.
        Intent intent = new Intent(App.get(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, GeoPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        GeoPreferenceFragment page = (GeoPreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ((SwitchPreference) page.findPreference("geo_track_this_device")).setChecked(true);
        // Robolectric only records the start request made when the switch is toggled. The peek
        // waits for that request without consuming it, and the next line takes it.
        waitFor(() -> shadowOf(App.get()).peekNextStartedService() != null);
        Intent start = shadowOf(App.get()).getNextStartedService();
        assertEquals(GeoTrackService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the recorded intent is used to
        // create and start it by hand.
        ServiceController<GeoTrackService> service = Robolectric.buildService(GeoTrackService.class, start).create().startCommand(0, 1);

        fix(55.70, 37.50);
        waitFor(() -> track().size() == 1);
        // Still at the same place: posted, not sent again. A new place is sent.
        fix(55.70003, 37.50003);
        fix(55.71, 37.51);
        waitFor(() -> track().size() == 2);
        assertEquals(55.71, track().get(1).getLatitude(), 1e-9);
        // Three fixes reached the bus, but the track grew by only two, and the last fix is the one
        // kept as the controller's last location.
        assertEquals(3, mPosted.size());
        assertEquals(55.71, App.get().getGeo().getLastLocation().getLatitude(), 1e-9);

        // The page asking again for a token, the old one refused by now, gives the tracker the
        // new one.
        TestServer.get().expireTokens(login);
        Sessions.signIn(login);
        // Read after signing in again but before the page is told anything, so the wait below ends
        // only once the page has stored a different token.
        String refused = storedToken();
        // No preferences object is passed; the page is only told that the tracking key changed.
        page.onSharedPreferenceChanged(null, "geo_track_this_device");
        waitFor(() -> !refused.equals(storedToken()));
        fix(55.72, 37.52);
        waitFor(() -> track().size() == 3);

        // A refused token is dropped: no subscriber is left and the service ends.
        TestServer.get().expireTokens(login);
        fix(55.80, 37.60);
        // After the second expiry the next fix meets a refused token. The service must stop
        // itself, leave the geo controller with no subscribers and remove its stored token.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(App.get().getGeo().hasSubscribers());
        assertFalse(App.get().getPreferences().hasToken(GeoTrackerDelegate.GEO_TRACK_SERVICE_TOKEN));
        EventBus.getDefault().unregister(this);
    }
}
