/*
 * Robolectric tests of a response unit member's alarm list. The signed-in user gets two group
 * units tied to this device, each with one alarm, and the Groups page opens once the second
 * alarm's text shows. Tapping a card's flow button and letting the five-second poll pass must
 * update the unit's status line and the buttons offered. Accept and reject lead to arrived and
 * reject, then report and reject, and reject removes the alarm. A second tap on a stale accept
 * must toast the server's refusal, and the phone and navigate controls start dial and map intents.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.groups.GroupsPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tall 1200dp screen gives both alarm cards room to be laid out.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupAlertsFragmentTest {
    private FragmentActivity openWithTwoAlarms() {
        String login = MainPages.signIn("Gleb");
        // Both units are tied to this app's device id.
        String ambulance = TestServer.get().addGroupUnit(login, "Ambulance 3", App.get().getDeviceUUID());
        String brigade = TestServer.get().addGroupUnit(login, "Fire brigade 7", App.get().getDeviceUUID());
        // Each alarm's details text is what the tests use to find its card. Its coordinates feed
        // the navigate intent.
        TestServer.get().addUnitAlarm(ambulance, "Fall", "Kitchen floor", "+79001234567", 55.75, 37.61);
        TestServer.get().addUnitAlarm(brigade, "Smoke", "Staircase", "+79007654321", 55.76, 37.62);
        FragmentActivity screen = MainPages.open("Groups");
        // Waits for the second alarm's text, so both cards are on screen.
        GroupsPages.waitForText(screen, "Staircase");
        return screen;
    }

    @Test
    public void alarmsMoveThroughTheirStatesWithTheirFeed() {
        FragmentActivity screen = openWithTwoAlarms();
        // The first alarm's card must come before the second's.
        assertTrue(Screens.visibleTexts(screen).indexOf("Kitchen floor") < Screens.visibleTexts(screen).indexOf("Staircase"));
        // buttons() lists ids in its own fixed order, not layout order.
        assertEquals(List.of(R.id.btn_accept, R.id.btn_reject), buttons(screen, "Kitchen floor"));

        tap(screen, "Kitchen floor", R.id.btn_accept);
        // The status line comes from the next poll, so five seconds pass before waiting for it.
        GroupsPages.poll();
        GroupsPages.waitForText(screen, "Ambulance 3: accepted");
        assertEquals(List.of(R.id.btn_arrived, R.id.btn_reject), buttons(screen, "Kitchen floor"));

        tap(screen, "Kitchen floor", R.id.btn_arrived);
        GroupsPages.poll();
        GroupsPages.waitForText(screen, "Ambulance 3: arrived");
        assertEquals(List.of(R.id.btn_report, R.id.btn_reject), buttons(screen, "Kitchen floor"));

        tap(screen, "Staircase", R.id.btn_reject);
        GroupsPages.poll();
        // A rejected alarm drops out of the list after the poll.
        MainPages.waitFor(() -> !Screens.visibleTexts(screen).contains("Staircase"));
    }

    @Test
    public void aSecondTapOnAnOutdatedButtonShowsTheRefusal() {
        FragmentActivity screen = openWithTwoAlarms();
        // Kept from before the tap, so the same card's now outdated button can be clicked again.
        View accept = GroupsPages.row(screen, "Staircase").findViewById(R.id.btn_accept);

        tap(screen, "Staircase", R.id.btn_accept);
        accept.performClick();
        MainPages.waitForToast("Alarm is not pending");
    }

    @Test
    public void phoneDialsAndNavigateShowsTheWay() {
        FragmentActivity screen = openWithTwoAlarms();

        GroupsPages.row(screen, "Staircase").findViewById(R.id.lbl_alert_phone).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For the dial data, the scheme-specific part is the number itself.
        assertEquals("+79007654321", dial.getData().getSchemeSpecificPart());

        GroupsPages.row(screen, "Kitchen floor").findViewById(R.id.btn_navigate).performClick();
        // Recorded on the application's shadow rather than the activity's, where the navigate
        // intent is started.
        Intent way = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, way.getAction());
        // A geo URI centred at 0,0 whose query holds the alarm's coordinates, followed by a
        // bracketed label that is not checked.
        assertTrue(way.getData().toString().startsWith("geo:0,0?q=55.75,37.61("));
    }

    /** Taps a button of the alarm's card and waits for the server's answer. */
    private static void tap(FragmentActivity screen, String details, int button) {
        GroupsPages.row(screen, details).findViewById(button).performClick();
        // Waits until the page hides its progress view, so the server's answer has arrived.
        MainPages.waitFor(() -> MainPages.page(screen).getView().findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    /** The flow buttons the alarm's card offers. */
    private static List<Integer> buttons(FragmentActivity screen, String details) {
        View row = GroupsPages.row(screen, details);
        List<Integer> shown = new ArrayList<>();
        // Checked in a fixed order, so expected lists are written in this order.
        for (int id : new int[]{R.id.btn_accept, R.id.btn_arrived, R.id.btn_report, R.id.btn_reject})
            if (row.findViewById(id).getVisibility() == View.VISIBLE)
                shown.add(id);
        return shown;
    }
}
