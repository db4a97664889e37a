package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class AlertTriggerFragmentTest {
    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setAccuracy(5);
        return l;
    }

    @Test
    public void sosSendsNowWithTheReasonThenMovesAndEndsTheAlert() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(55.75, 37.61));
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Tverskaya 1");

        org.robolectric.shadows.ShadowLog.stream = System.out;
        signedIn("Ivan");
        com.lorbelia.App.get().getPreferences().getPrefs().edit().putString("alert_send_delay", "5").apply();
        registerHandle(true);
        hostService();
        FragmentActivity main = openPage(AlertCheckFragment.class);
        awaitPage(main, AlertTriggerFragment.class);
        TextView sos = main.findViewById(R.id.btn_alert);

        sos.performClick();
        await("pending", () -> main.findViewById(R.id.btn_alert_medical).isEnabled());
        System.out.println("TEXTS " + com.lorbelia.testing.Screens.visibleTexts(main));
        main.findViewById(R.id.btn_alert_medical).performClick();
        await("sent", () -> sos.getText().toString().equals("OK"));
        System.out.println("TEXTS " + com.lorbelia.testing.Screens.visibleTexts(main));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());

        List<Alert> mine = alertApi().getAlerts("my").execute().body();
        assertEquals(1, mine.size());
        System.out.println("ALERT " + mine.get(0).getReason() + " " + mine.get(0).getDetails() + " " + mine.get(0).getLocation().getLatitude());

        shadowOf(lm).simulateLocation(fix(55.76, 37.62));
        await("moved", () -> {
            try {
                return alertApi().getAlerts("my").execute().body().get(0).getLocation().getLatitude() == 55.76;
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        main.findViewById(R.id.btn_cancel).performClick();
        await("ended", () -> {
            try {
                return alertApi().getAlerts("my").execute().body().isEmpty();
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        System.out.println("TEXTS " + com.lorbelia.testing.Screens.visibleTexts(main));
    }
}
