/*
 * Robolectric test of a tracker's history page. It sets the default time zone far from UTC, stores
 * positions around 02:00 local time today and yesterday, and opens the history from the tracker's
 * row. It checks the polyline's points, colour and camera centre. Picking yesterday in the date
 * dialog must redraw the line with only yesterday's points. The default zone is saved when the
 * test object is built and restored after each test.
 */
package com.lorbelia.ui.main.modules.geo.fragments;

import static com.lorbelia.ui.main.modules.kids.KidsTesting.addItem;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.dialog;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.row;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.signIn;
import static com.lorbelia.ui.main.modules.kids.KidsTesting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lorbelia.R;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.KidsTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(AppTestRunner.class)
public class GeoTrackFragmentTest {
    /**
     * Captured at construction, before the test replaces the default zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Restored so later tests do not run in the zone set here.
        TimeZone.setDefault(mZone);
    }

    @Test
    public void trackHistoryDrawsThePickedDay() {
        // Far from UTC: the small hours of the local day are the evening before in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        signIn("Tom");
        FleetItem ann = addItem("Ann");
        Calendar today = Calendar.getInstance();
        // Today's local midnight plus two hours. Calendar months are 0-based, hence the +1 for
        // LocalDate. Tokyo is UTC+9, so 02:00 local is 17:00 UTC the previous day.
        long twoAm = LocalDate.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)).atStartOfDay(ZoneId.of("Asia/Tokyo")).toInstant().toEpochMilli() + 2 * 3600_000L;
        long day = 24 * 3600_000L;
        // The 01:00 and 01:30 positions share one place, and the 02:00 position is elsewhere.
        // Three positions therefore give two vertices.
        TestServer.get().addPosition(ann.geoId, 55.70, 37.50, twoAm - 3600_000);
        TestServer.get().addPosition(ann.geoId, 55.70, 37.50, twoAm - 1800_000);
        TestServer.get().addPosition(ann.geoId, 55.80, 37.60, twoAm);
        // Yesterday's two positions, at 02:00 and 02:01 local time.
        TestServer.get().addPosition(ann.geoId, 40.0, 20.0, twoAm - day);
        TestServer.get().addPosition(ann.geoId, 41.0, 21.0, twoAm - day + 60_000);
        MainActivity main = KidsTesting.openKids("Ann");

        row(main, "Ann").findViewById(R.id.btn_history).performClick();
        waitFor(() -> KidsTesting.page(main) instanceof GeoTrackFragment);
        GoogleMap map = KidsTesting.map(KidsTesting.page(main));
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals("Ann", main.getSupportActionBar().getTitle());
        // A stay at one place is one vertex.
        assertEquals(Arrays.asList(new LatLng(55.70, 37.50), new LatLng(55.80, 37.60)), map.getPolylines().get(0).getPoints());
        // The history line must be drawn in red.
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        // The camera must centre between the two vertices: (55.70+55.80)/2 is 55.75 and
        // (37.50+37.60)/2 is 37.55, within 0.01.
        assertEquals(55.75, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(37.55, map.getCameraPosition().target.longitude, 0.01);

        main.findViewById(R.id.btn_date).performClick();
        Screens.idle();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Calendar carries the change across month and year ends.
        today.add(Calendar.DAY_OF_MONTH, -1);
        // updateDate takes a 0-based month like Calendar, so no +1 is needed here.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The line count is 1 both before and after, so the wait also requires yesterday's first
        // point.
        waitFor(() -> map.getPolylines().size() == 1
                && map.getPolylines().get(0).getPoints().contains(new LatLng(40.0, 20.0)));
        assertEquals(Arrays.asList(new LatLng(40.0, 20.0), new LatLng(41.0, 21.0)), map.getPolylines().get(0).getPoints());

    }
}
