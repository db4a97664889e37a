/*
 * Checks that launching the main screen with device tracking on keeps it on while both location
 * permissions are granted. Once coarse location is denied, the launch turns tracking off and shows
 * the permissions-changed toast.
 */
package com.lorbelia.utility;

import static com.lorbelia.ui.main.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.lorbelia.*;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.testing.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PreferencesPermissionsTest {
    @Test
    public void mainScreenTurnsGeoTrackingOffOnceLocationPermissionIsGone() {
        Sessions.signIn(Sessions.newAccount("Vika"));
        Preferences prefs = App.get().getPreferences();
        prefs.setTrackThisDevice(true);
        Application app = (Application) App.get();
        // Both granted, so the first launch has no reason to change tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        Screens.launch(null);
        pass(2);
        assertTrue(prefs.getTrackThisDevice());
        // No toast with the permissions-changed text has been shown yet.
        assertNotEquals(app.getString(R.string.msg_permissions_changed), ShadowToast.getTextOfLatestToast());

        // Only coarse location is taken away, with fine location still granted, yet that is enough
        // to turn tracking off.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.launch(null);
        until("tracking off", () -> !prefs.getTrackThisDevice());
        until("user told", () -> app.getString(R.string.msg_permissions_changed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
