/*
 * Tests that positions published to the app's geo publisher reach the group units on the server
 * only while GroupUnitGeoTrackerDelegate has a token. The first case drives tracking through the
 * Groups page: the token appears only after both units bound to this device are switched on, and
 * GeoTrackService is then fed simulated locations. The other cases call enable with tokens
 * exchanged for chosen scopes. Each case reads the units back from the server to see where they
 * were placed.
 */
package com.lorbelia.controllers.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.groups.GroupsAPI;
import com.lorbelia.api.groups.model.UnitStatus;
import com.lorbelia.api.token.Constants;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.controllers.geo.GeoLocationEx;
import com.lorbelia.core.controllers.geo.GeoTrackService;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.groups.GroupsPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupUnitGeoTrackerDelegateTest {
    private static final String GROUPS = com.lorbelia.api.groups.Constants.getGroupAPI();

    @Test
    public void onceEveryUnitIsActivePositionsFromTheLocationServiceReachTheUnits() {
        String login = MainPages.signIn("Gleb");
        // Both units are bound to this device's UUID, so both must be active before tracking
        // starts.
        TestServer.get().addGroupUnit(login, "Ambulance 3", App.get().getDeviceUUID());
        TestServer.get().addGroupUnit(login, "Fire brigade 7", App.get().getDeviceUUID());
        FragmentActivity screen = MainPages.open("Groups");
        GroupsPages.waitForText(screen, "Fire brigade 7");
        GroupsPages.row(screen, "Ambulance 3").findViewById(R.id.cb_status).performClick();
        MainPages.waitFor(() -> App.get().getGroupsController().getStatusList().stream().filter(u -> u.isActive).count() == 1);
        // Pending polls and background work are allowed to finish before the negative check, so a
        // token that arrived late would still be seen.
        GroupsPages.poll();
        MainPages.settle();
        assertFalse("tracking waits for every unit", GroupUnitGeoTrackerDelegate.hasToken());
        GroupsPages.row(screen, "Fire brigade 7").findViewById(R.id.cb_status).performClick();
        MainPages.waitFor(GroupUnitGeoTrackerDelegate::hasToken);

        shadowOf(App.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The app has already asked to start GeoTrackService. Robolectric does not run started
        // services by itself, so the test takes that intent and builds the service from it.
        Intent started = shadowOf(App.get()).getNextStartedService();
        assertEquals(GeoTrackService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GeoTrackService.class, started).create().startCommand(0, 1);

        shadowOf(locations).simulateLocation(location(55.75, 37.61));
        MainPages.waitFor(() -> unitsAt(55.75) == 2);
        // The service asks for a position at most once a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        shadowOf(locations).simulateLocation(location(59.93, 30.31));
        MainPages.waitFor(() -> unitsAt(59.93) == 2);
        // Leaving the page ends its poll, so no answer still on its way reaches the next test.
        screen.getSupportFragmentManager().beginTransaction().remove(MainPages.page(screen)).commitNow();
    }

    @Test
    public void aUnitBoundToAnotherDeviceLeavesTrackingOn() {
        String login = MainPages.signIn("Gleb");
        // The only unit belongs to another device, so tracking is turned on directly with a token
        // holding the update and offline scopes.
        TestServer.get().addGroupUnit(login, "Ambulance 3", "another-device");
        GroupUnitGeoTrackerDelegate.enable(exchange("group.updateInfo offline"));

        App.get().getGeo().publish(new GeoLocationEx(location(55.75, 37.61)));
        MainPages.settle();
        assertTrue(GroupUnitGeoTrackerDelegate.hasToken());

        // After setDevice on the server's copy of the unit, the next position must reach that
        // unit.
        execute(App.get().getGroupsController().setDevice(units().get(0)));
        App.get().getGeo().publish(new GeoLocationEx(location(59.93, 30.31)));
        MainPages.waitFor(() -> unitsAt(59.93) == 1);
    }

    @Test
    public void aTokenTheServerRefusesIsForgotten() {
        String login = MainPages.signIn("Gleb");
        TestServer.get().addGroupUnit(login, "Ambulance 3", App.get().getDeviceUUID());

        // A token limited to group.read is refused when a position is sent. The delegate must then
        // drop the token and leave the geo publisher.
        GroupUnitGeoTrackerDelegate.enable(exchange("group.read offline"));
        App.get().getGeo().publish(new GeoLocationEx(location(55.75, 37.61)));
        MainPages.waitFor(() -> !GroupUnitGeoTrackerDelegate.hasToken());
        assertNull(App.get().getGeo().findFirstByType(GroupUnitGeoTrackerDelegate.class));

        // This is the second refusal path: the token has the right scopes, but the server has
        // expired it.
        GroupUnitGeoTrackerDelegate.enable(exchange("group.updateInfo offline"));
        TestServer.get().expireTokens(login);
        App.get().getGeo().publish(new GeoLocationEx(location(59.93, 30.31)));
        MainPages.waitFor(() -> !GroupUnitGeoTrackerDelegate.hasToken());
        assertFalse(App.get().getGeo().hasSubscribers());
    }

    @Test
    public void enablingAgainHandsTheRegisteredTrackerTheNewToken() {
        String login = MainPages.signIn("Gleb");
        TestServer.get().addGroupUnit(login, "Ambulance 3", App.get().getDeviceUUID());
        // Two enables in a row. The tracker registered by the first must use the second token, the
        // one with the update scope.
        GroupUnitGeoTrackerDelegate.enable(exchange("group.read offline"));
        GroupUnitGeoTrackerDelegate.enable(exchange("group.updateInfo offline"));

        App.get().getGeo().publish(new GeoLocationEx(location(55.75, 37.61)));
        MainPages.waitFor(() -> unitsAt(55.75) == 1);
        assertTrue(GroupUnitGeoTrackerDelegate.hasToken());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static Token exchange(String scopes) {
        return execute(App.get().getAPIFactory().create(TokensAPI.class, Constants.getTokenAPI())
                .exchange(Map.of("scopes", scopes)));
    }

    /** The units as the server holds them now. */
    private static List<UnitStatus> units() {
        return execute(App.get().getAPIFactory().create(GroupsAPI.class, GROUPS).getStatus());
    }

    private static long unitsAt(double latitude) {
        // Counts the units whose stored location has exactly this latitude; units with no location
        // are skipped.
        return units().stream().filter(u -> u.location != null && u.location.getLatitude() == latitude).count();
    }

    private static <T> T execute(retrofit2.Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            // The IOException is wrapped so that execute can be called inside the waitFor lambdas
            // and stream filters.
            throw new UncheckedIOException(e);
        }
    }
}
