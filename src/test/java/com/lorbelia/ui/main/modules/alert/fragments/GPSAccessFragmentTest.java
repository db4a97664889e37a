package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.lorbelia.R;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class GPSAccessFragmentTest {
    @Test
    public void theTriggerAsksOnceForBackgroundLocationAndReturnsWhenGranted() throws Exception {
        Field asked = AlertTriggerFragment.class.getDeclaredField("sAskedForGPSBackground");
        asked.setAccessible(true);
        asked.set(null, false);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signedIn("Alla");
        registerHandle(true);
        hostService();
        Bundle routing = new Bundle();
        routing.putString("com.lorbelia.FragmentClassExtra", AlertCheckFragment.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("RoutingData", routing)).setup();
        MainActivity main = controller.get();
        awaitPage(main, GPSAccessFragment.class);
        System.out.println("TEXTS " + Screens.visibleTexts(main));

        main.findViewById(R.id.lbl_pp).performClick();
        System.out.println("PP " + shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.btn_enable).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        System.out.println("REQ " + request.requestCode + " " + java.util.Arrays.toString(request.requestedPermissions));

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page(main) instanceof GPSAccessFragment);

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitPage(main, AlertTriggerFragment.class);
        assertEquals(View.GONE, main.findViewById(R.id.cnt_geo_perm).getVisibility());
    }
}
