/*
 * Robolectric tests of the report page that opens from an alarm row on the groups page. The helper
 * openWithTwoArrivals signs in, seeds the test server with one unit carrying this device's id and
 * two alarms, then accepts each alarm and marks it arrived, so both rows offer a report button.
 * The helper report taps that button on a chosen row and returns the report fragment once it has a
 * view. The tests check that only a long press on the send button sends the report, that the
 * complete box removes the alarm from the list, and that an empty report cannot be sent.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.groups.model.UnitAlarm;
import com.lorbelia.core.controllers.groups.GroupsController;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.groups.GroupsPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupReportFragmentTest {
    /** Two alarms the unit has arrived at, on the groups page. */
    private FragmentActivity openWithTwoArrivals() throws IOException {
        String login = MainPages.signIn("Gleb");
        // The unit is given this device's id, the same id the unit status tests treat as a unit
        // bound here.
        String unit = TestServer.get().addGroupUnit(login, "Ambulance 3", App.get().getDeviceUUID());
        TestServer.get().addUnitAlarm(unit, "Fall", "Kitchen floor", "+79001234567", 55.75, 37.61);
        TestServer.get().addUnitAlarm(unit, "Smoke", "Staircase", "+79007654321", 55.76, 37.62);
        GroupsController groups = App.get().getGroupsController();
        groups.updateAlerts();
        // updateAlerts loads in the background, so the loop below waits until the live data holds
        // both alarms rather than an empty or partial list.
        MainPages.waitFor(() -> groups.getAlerts().getValue().getData().size() == 2);
        for (UnitAlarm alarm : groups.getAlerts().getValue().getData()) {
            // Each alarm is accepted and then marked arrived, in that order, and each call runs
            // synchronously through execute, so the server holds both states before the page
            // opens.
            groups.accept(alarm).execute();
            groups.arrived(alarm).execute();
        }
        FragmentActivity screen = MainPages.open("Groups");
        // Waiting for the arrived text makes sure the rows show the state after both calls and not
        // an earlier load.
        GroupsPages.waitForText(screen, "Ambulance 3: arrived");
        return screen;
    }

    private static GroupReportFragment report(FragmentActivity screen, String details) {
        GroupsPages.row(screen, details).findViewById(R.id.btn_report).performClick();
        // The page swap and the creation of its view happen on later looper turns; waiting for
        // both lets callers touch the fragment's fields without meeting a null view.
        MainPages.waitFor(() -> MainPages.page(screen) instanceof GroupReportFragment && MainPages.page(screen).getView() != null);
        return (GroupReportFragment) MainPages.page(screen);
    }

    @Test
    public void aLongPressSendsTheReportWhichMayCompleteTheAlarm() throws IOException {
        FragmentActivity screen = openWithTwoArrivals();

        GroupReportFragment page = report(screen, "Kitchen floor");
        page.mReport.setText("Patient handed over");
        page.mCbComplete.setChecked(true);
        // The long press is the sending gesture; with the complete box ticked, the Kitchen floor
        // alarm is expected to leave the list.
        page.mFAB.performLongClick();
        MainPages.waitFor(() -> MainPages.page(screen) instanceof GroupsFragment);
        // poll makes the page load again, so the list reflects the server after the report.
        GroupsPages.poll();
        MainPages.waitFor(() -> !Screens.visibleTexts(screen).contains("Kitchen floor"));

        // Here the complete box stays unticked, so the Staircase alarm stays listed, shows the
        // report text and still offers its report button.
        page = report(screen, "Staircase");
        page.mReport.setText("Smoke from the basement");
        page.mFAB.performLongClick();
        MainPages.waitFor(() -> MainPages.page(screen) instanceof GroupsFragment);
        GroupsPages.waitForText(screen, "Smoke from the basement");
        assertTrue(GroupsPages.texts(GroupsPages.row(screen, "Staircase")).contains(screen.getString(R.string.btn_alert_report)));
    }

    @Test
    public void aShortPressOnlyHintsAndAnEmptyReportCannotBeSent() throws IOException {
        FragmentActivity screen = openWithTwoArrivals();
        GroupReportFragment page = report(screen, "Staircase");
        // With the report field still empty, the send button starts disabled.
        assertFalse(page.mFAB.isEnabled());

        ((EditText) page.getView().findViewById(R.id.ed_report)).setText("Smoke from the basement");
        // Typing into the ed_report view is enough to enable the button.
        assertTrue(page.mFAB.isEnabled());
        page.mFAB.performClick();
        // settle gives any call the short press might have started time to answer before the
        // checks.
        MainPages.settle();

        // A plain click only shows the press-and-hold hint and leaves the report page open.
        assertEquals(screen.getString(R.string.msg_press_and_hold), ShadowToast.getTextOfLatestToast());
        assertTrue(MainPages.page(screen) instanceof GroupReportFragment);
        // Back on the groups page, the row still reads arrived and shows no report text, which
        // proves the short press sent nothing.
        screen.onBackPressed();
        MainPages.waitFor(() -> Screens.visibleTexts(screen).contains("Staircase")
                && GroupsPages.texts(GroupsPages.row(screen, "Staircase")).contains("Ambulance 3: arrived"));
        assertFalse(Screens.visibleTexts(screen).contains("Smoke from the basement"));
    }
}
