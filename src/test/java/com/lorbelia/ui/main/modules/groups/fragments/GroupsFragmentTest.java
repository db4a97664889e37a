/*
 * Robolectric test that the groups page shows the unit status page while no alarm exists, and
 * switches to the alerts page once the test server holds an alarm for one of the units and the
 * page polls.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.groups.GroupsPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupsFragmentTest {
    @Test
    public void showsTheUnitsAndThenTheAlarmsOnceOneIsRaised() {
        String login = MainPages.signIn("Gleb");
        String unit = TestServer.get().addGroupUnit(login, "Ambulance 3", App.get().getDeviceUUID());
        TestServer.get().addGroupUnit(login, "Fire brigade 7", App.get().getDeviceUUID());

        FragmentActivity screen = MainPages.open("Groups");
        GroupsPages.waitForText(screen, "Fire brigade 7");
        // With two units and no alarms, the status page is the one shown.
        assertTrue(GroupsPages.shown(screen) instanceof GroupUnitStatusFragment);
        assertTrue(Screens.visibleTexts(screen).contains("Ambulance 3"));

        TestServer.get().addUnitAlarm(unit, "Fall", "Kitchen floor", "+79001234567", 55.75, 37.61);
        // The alarm exists only on the server until poll makes the app fetch it.
        GroupsPages.poll();
        GroupsPages.waitForText(screen, "Kitchen floor");
        assertTrue(GroupsPages.shown(screen) instanceof GroupAlertsFragment);
        // The alerts page replaces the status page, so a unit without an alarm, like Fire brigade
        // 7, is no longer visible.
        assertFalse(Screens.visibleTexts(screen).contains("Fire brigade 7"));
    }
}
