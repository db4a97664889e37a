package com.lorbelia.ui.main.modules.groups.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.controllers.groups.GroupUnitGeoTrackerDelegate;
import com.lorbelia.core.controllers.geo.GeoTrackService;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.groups.GroupsPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupsFragmentTest {
    @Test
    public void showsTheUnitsAndThenTheAlarmsOnceOneIsRaised() {
        String login = MainPages.signIn("Gleb", null);
        String unit = TestServer.get().addGroupUnit(login, "Ambulance 3", App.get().getDeviceUUID());
        TestServer.get().addGroupUnit(login, "Fire brigade 7", App.get().getDeviceUUID());

        FragmentActivity screen = MainPages.open("Groups");
        GroupsPages.waitForText(screen, "Fire brigade 7");
        assertTrue(GroupsPages.shown(screen) instanceof GroupUnitStatusFragment);
        assertTrue(Screens.visibleTexts(screen).contains("Ambulance 3"));

        TestServer.get().addUnitAlarm(unit, "Fall", "Kitchen floor", "+79001234567", 55.75, 37.61);
        GroupsPages.poll();
        GroupsPages.waitForText(screen, "Kitchen floor");
        assertTrue(GroupsPages.shown(screen) instanceof GroupAlertsFragment);
        assertFalse(Screens.visibleTexts(screen).contains("Fire brigade 7"));
    }

    @Test
    public void unitTrackingStartsOnlyWhenEveryUnitIsActive() {
        String login = MainPages.signIn("Gleb", null);
        TestServer.get().addGroupUnit(login, "Ambulance 3", App.get().getDeviceUUID());
        TestServer.get().addGroupUnit(login, "Fire brigade 7", App.get().getDeviceUUID());
        FragmentActivity screen = MainPages.open("Groups");
        GroupsPages.waitForText(screen, "Fire brigade 7");

        GroupsPages.row(screen, "Ambulance 3").findViewById(R.id.cb_status).performClick();
        MainPages.waitFor(() -> active(2).equals(List.of(true, false)));
        GroupsPages.poll();
        MainPages.waitFor(() -> active(2).equals(List.of(true, false)));
        MainPages.settle();
        assertFalse(GroupUnitGeoTrackerDelegate.hasToken());

        GroupsPages.row(screen, "Fire brigade 7").findViewById(R.id.cb_status).performClick();
        MainPages.waitFor(GroupUnitGeoTrackerDelegate::hasToken);
        assertTrue(App.get().getGeo().findFirstByType(GroupUnitGeoTrackerDelegate.class) != null);
        Intent service = shadowOf(App.get()).getNextStartedService();
        assertEquals(GeoTrackService.class.getName(), service.getComponent().getClassName());
    }

    /** The active flags of the units as the page last read them, once it holds that many. */
    private static List<Boolean> active(int count) {
        List<Boolean> flags = new java.util.ArrayList<>();
        App.get().getGroupsController().getStatusList().forEach(u -> flags.add(u.isActive));
        return flags.size() == count ? flags : List.of();
    }
}
