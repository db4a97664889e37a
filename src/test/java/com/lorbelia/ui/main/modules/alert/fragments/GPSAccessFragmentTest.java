/*
 * Walks the background-location detour of the alert trigger. With only foreground location
 * granted, opening the check with an active handle shows GPSAccessFragment instead of the trigger.
 * Its privacy-policy link opens a web page, and its enable button asks for
 * ACCESS_BACKGROUND_LOCATION alone. The page stays while that permission is missing, even across
 * pause and resume. Once it is granted, the next resume returns to the trigger with the
 * location-permission notice hidden.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorbelia.R;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class GPSAccessFragmentTest {
    @Test
    public void theTriggerAsksForBackgroundLocationAndReturnsOnceItIsGranted() throws Exception {
        // The trigger page asks on its own once per process; this test wants that first time.
        Field asked = AlertTriggerFragment.class.getDeclaredField("sAskedForGPSBackground");
        asked.setAccessible(true);
        asked.set(null, false);
        // Only foreground location is granted, so the trigger page routes to the
        // background-location page.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signedIn("Alla");
        registerHandle(true);
        hostService();
        ActivityController<MainActivity> screen = mainOn(AlertCheckFragment.class);
        MainActivity main = screen.get();
        awaitPage(main, GPSAccessFragment.class);

        main.findViewById(R.id.lbl_pp).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://company.example/privacy-policy.html", policy.getDataString());
        main.findViewById(R.id.btn_enable).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, request.requestedPermissions);

        screen.pause().resume();
        // Two seconds of main-looper time let any check started by resume run before the page is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Without the grant, resuming keeps the user on the permission page.
        assertTrue(page(main) instanceof GPSAccessFragment);

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitPage(main, AlertTriggerFragment.class);
        assertEquals(View.GONE, main.findViewById(R.id.cnt_geo_perm).getVisibility());
    }
}
