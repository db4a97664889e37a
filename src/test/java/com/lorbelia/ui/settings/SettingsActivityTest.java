/*
 * Robolectric tests for the settings screen. They cover its two headers, the alert preferences and
 * the alert service switch, and the switch that tracks this device's location. Helpers open
 * SettingsActivity on one preference fragment without headers, tap a preference's row in the list,
 * and pick an entry from the dialog that follows. startAlertService puts the alert service in a
 * running state first, as the alert set-up would. The tests check results in three places: the
 * stored Preferences, the services the app started or stopped, and the server.
 */
package com.lorbelia.ui.settings;

import static com.lorbelia.ui.main.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.preference.*;
import android.widget.*;

import com.lorbelia.*;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.model.*;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.controllers.geo.GeoTrackService;
import com.lorbelia.core.model.*;
import com.lorbelia.core.utility.OS;
import com.lorbelia.testing.*;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.*;
import com.lorbelia.ui.main.modules.alert.fragments.AlertEnablerFragment;
import com.lorbelia.ui.settings.fragments.GeoPreferenceFragment;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.Collections;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {
    private static SettingsActivity open(Class<?> fragment) {
        return start(fragment).get();
    }

    private static ActivityController<SettingsActivity> start(Class<?> fragment) {
        // EXTRA_SHOW_FRAGMENT opens the given fragment directly and EXTRA_NO_HEADERS hides the
        // header list.
        Intent intent = new Intent(App.get(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static PreferenceFragment fragment(SettingsActivity settings) {
        // The preference fragment is taken as the first fragment held by the platform fragment
        // manager.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference's row in the list. */
    private static void tap(SettingsActivity settings, String key) {
        PreferenceFragment fragment = fragment(settings);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                // Idles after the click so that dialogs and preference changes caused by the tap
                // are in place before the caller goes on.
                Screens.idle();
                return;
            }
        // Only reached when no row holds the preference, for example when the key is not in the
        // shown fragment.
        throw new AssertionError("No preference " + key);
    }

    /** Taps the preference and picks an entry of its list. */
    private static void choose(SettingsActivity settings, String key, int index) {
        tap(settings, key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry's position doubles as its id; the dialog is the latest one opened by the tap.
        dialog.getListView().performItemClick(null, index, index);
        Screens.idle();
    }

    /** Starts the alert service with a token for this device's alert handle, as the alert set-up does. */
    private static void startAlertService(String login) throws Exception {
        AlertHandle handle = AlertService.createAlertHandle(login);
        handle.setActive(true);
        Token token = App.get().getAPIFactory().create(AlertAPI.class, com.lorbelia.api.alert.Constants.getAlertApi())
                .getToken(new AlertHandleState(handle, true)).execute().body();
        // tryStart must accept the fetched token.
        assertTrue(AlertService.tryStart(new MasterTokenEx(token)));
        // The started service is then recorded with the shadow ActivityManager as running, so code
        // that asks for running services finds it.
        Intent started = shadowOf((Application) App.get()).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        running.started = true;
        shadowOf((ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    @Test
    public void headersLeadToTheAlertAndGeoSettings() {
        Class<?>[] fragments = {SettingsActivity.AlertPreferenceFragment.class, GeoPreferenceFragment.class};
        // Each pass builds a new activity with headers, so clicking header i shows its own
        // fragment with no earlier state.
        for (int i = 0; i < 2; i++) {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ListView headers = settings.getListView();
            assertEquals(2, headers.getAdapter().getCount());
            // Only two headers are listed; the messaging header is not among them.
            assertNull(findText(headers, settings.getString(R.string.pref_header_messaging)));

            headers.performItemClick(null, i, i);
            Screens.idle();
            assertEquals(fragments[i], fragment(settings).getClass());
        }
    }

    @Test
    public void alertPreferencesAreReadByTheServiceAndTheSwitchTurnsItOff() throws Exception {
        String login = Sessions.newAccount("Alla");
        Sessions.signIn(login);
        startAlertService(login);
        SettingsActivity settings = open(SettingsActivity.AlertPreferenceFragment.class);
        Preferences prefs = App.get().getPreferences();

        // Entry 2 of the delay list is stored as 5000 and entry 3 of the trigger count list as 5,
        // as the asserts below show.
        choose(settings, "alert_send_delay", 2);
        tap(settings, "alert_show_notification");
        tap(settings, "alert_power_button_trigger");
        choose(settings, "alert_power_button_trigger_count", 3);
        assertEquals(5000, prefs.getAlertDelay());
        assertTrue(prefs.getAlertShowNotification());
        assertTrue(prefs.getAlertEnablePowerButton());
        assertEquals(5, prefs.getAlertPowerButtonCount());

        // With the service running, tapping the switch turns it off. The token is removed, the
        // service is stopped and the server reports the alert as inactive.
        tap(settings, "alert_service");
        until("switched off", () -> !prefs.hasToken(AlertService.ALERT_TOKEN_KEY));
        assertEquals(AlertService.class.getName(), shadowOf((Application) App.get()).getNextStoppedService().getComponent().getClassName());
        assertFalse(App.get().getAPIFactory().create(AlertAPI.class, com.lorbelia.api.alert.Constants.getAlertApi())
                .getAlert(AlertService.createAlertID(login), com.lorbelia.api.alert.Constants.ALERT_APPLICATION).execute().body().isActive());
    }

    @Test
    public void alertSwitchTurnedOnLeadsToTheAlertSetUp() {
        Sessions.signIn(Sessions.newAccount("Olga"));
        SettingsActivity settings = open(SettingsActivity.AlertPreferenceFragment.class);
        // While the service is off its options cannot be changed
        assertFalse(fragment(settings).findPreference("alert_power_button_trigger").isEnabled());

        // With the service off, the tap shows a toast and starts the launcher routed to the alert
        // set-up fragment.
        tap(settings, "alert_service");

        assertEquals(settings.getString(R.string.msg_alert_service_enable), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AlertEnablerFragment.class.getName(), next.getBundleExtra("RoutingData").getString("com.lorbelia.FragmentClassExtra"));
        // The routed intent is launched to check it lands on a page from the alert fragments
        // package.
        assertTrue(UiSteps.page(Screens.launch(next)).getClass().getPackage().getName().endsWith(".alert.fragments"));
    }

    @Test
    public void geoSwitchRegistersThisDeviceAndStartsTracking() {
        String login = Sessions.newAccount("Gala");
        Sessions.signIn(login);
        // Location permissions are granted up front, so the tap goes straight to registering the
        // device and does not ask.
        shadowOf((Application) App.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingsActivity settings = open(GeoPreferenceFragment.class);
        Preferences prefs = App.get().getPreferences();

        tap(settings, "geo_track_this_device");
        until("tracking token", () -> prefs.hasToken("GeoTrackService"));
        // A separate sign-in with the geo.retrieveInfo scope reads the server's objects, so the
        // check does not rely on the app's own token.
        JsonElement objects = Backend.call("GET", "geo/Objects", Backend.signIn(login, "geo.retrieveInfo"), null);
        assertEquals(1, objects.getAsJsonArray().size());
        // The device is registered under the account holder's name followed by @ and the device
        // name.
        assertEquals("Gala Tester@" + OS.getDeviceName(), objects.getAsJsonArray().get(0).getAsJsonObject().get("displayName").getAsString());
        assertEquals(GeoTrackService.class.getName(), shadowOf((Application) App.get()).getNextStartedService().getComponent().getClassName());

        // A second tap turns tracking off and removes its token.
        tap(settings, "geo_track_this_device");
        assertFalse(prefs.getTrackThisDevice());
        assertFalse(prefs.hasToken("GeoTrackService"));
    }

    @Test
    public void geoSwitchWithoutLocationPermissionAsksAndARefusalTurnsItOff() {
        Sessions.signIn(Sessions.newAccount("Yana"));
        ActivityController<SettingsActivity> page = start(GeoPreferenceFragment.class);
        SettingsActivity settings = page.get();

        tap(settings, "geo_track_this_device");
        // The preference is set to on at once, before any permission answer.
        assertTrue(App.get().getPreferences().getTrackThisDevice());
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        // The permission dialog pauses the page; the answer comes before it resumes.
        page.pause();
        // Both requested permissions are answered with a refusal, which must turn tracking off
        // again.
        settings.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        page.resume();
        Screens.idle();

        assertFalse(App.get().getPreferences().getTrackThisDevice());
        assertFalse(App.get().getPreferences().hasToken("GeoTrackService"));
        // The switch in the fragment's view shows the refusal too, not just the stored preference.
        assertFalse(Screens.find(fragment(settings).getView(), Switch.class).isChecked());
    }
}
