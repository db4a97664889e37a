/*
 * Exercises the SOS trigger page from countdown to sent alert to reset. triggerPage stores the
 * send delay in seconds as the "alert_send_delay" preference, registers an active handle and
 * starts the service, then opens the check page. It waits there until the check has forwarded to
 * the trigger page; each test signs in first. The tests cover sending at once by choosing a
 * reason, sending by itself when the countdown ends, cancelling during the countdown, and an alarm
 * still raised when the page reopens. They also cover a handle switched off on the server, after
 * which a send is refused and the check falls back to the set-up page.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.controllers.alert.events.AlertSent;
import com.lorbelia.testing.AppTestRunner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AlertTriggerFragmentTest {
    private static FragmentActivity triggerPage(String sendDelay) throws Exception {
        // The delay is stored as a string, e.g. "5" gives a five-second countdown and "0" none.
        App.get().getPreferences().getPrefs().edit().putString("alert_send_delay", sendDelay).apply();
        registerHandle(true);
        hostService();
        FragmentActivity main = openPage(AlertCheckFragment.class);
        awaitPage(main, AlertTriggerFragment.class);
        return main;
    }

    /** Reads, as the alert is sent, whether its sender counts as done. */
    public static class SentListener {
        private final AlertService mService;
        /**
         * Stays null until an AlertSent event arrives, so the later assertEquals(Boolean.TRUE, …)
         * fails both when the sender was not complete and when no event came. It is volatile
         * because it is read by the test thread, which may not be the thread that posted the
         * event.
         */
        volatile Boolean doneWhenSent;

        SentListener(AlertService service) {
            mService = service;
        }

        @Subscribe
        public void onEvent(AlertSent event) {
            // Reads the sender's state at the moment the event is handled, not after the page
            // updates.
            doneWhenSent = mService.getAlertSender().isComplete();
        }
    }

    @Test
    public void sosThenAReasonSendsAtOnceFollowsThePositionAndEnds() throws Exception {
        // With Bluetooth LE reported as present, the sent alert carries a beacon id, checked
        // below.
        shadowOf(App.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        locatedAt(55.75, 37.61);
        signedIn("Ivan");
        FragmentActivity main = triggerPage("5");

        main.findViewById(R.id.btn_alert).performClick();
        await("countdown", () -> main.findViewById(R.id.btn_alert_medical).isEnabled());
        assertEquals(main.getString(R.string.lbl_alert_hint_touch_to_send_alert_now), text(main, R.id.lbl_hint));
        // The countdown may already have ticked once by the time it is read, so both 5 and 4
        // seconds are accepted.
        assertTrue(text(main, R.id.chronometer).matches("Sending in [45] s"));
        assertEquals("55.75, 37.61", text(main, R.id.lbl_location));
        assertTrue(myAlarms().isEmpty());

        // Whoever hears of the alert finds the sender done.
        SentListener listener = new SentListener(((AlertTriggerFragment) page(main)).mBindHelper.getService());
        EventBus.getDefault().register(listener);
        main.findViewById(R.id.btn_alert_medical).performClick();
        await("sent", () -> text(main, R.id.btn_alert).equals(main.getString(R.string.alert_ok)));
        EventBus.getDefault().unregister(listener);
        assertEquals(Boolean.TRUE, listener.doneWhenSent);
        // Once an alert is sent, the cancel button turns into the reset button.
        assertEquals(main.getString(R.string.lbl_alert_btn_reset_alert), text(main, R.id.btn_cancel));
        Alert sent = myAlarms().get(0);
        assertEquals("button", sent.getReason());
        assertEquals("medical", sent.getDetails());
        assertEquals(55.75, sent.getLocation().getLatitude(), 1e-9);
        assertEquals("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", sent.getBeacon());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("button: medical\n55.75, 37.61"));

        locatedAt(55.76, 37.62);
        // After the device moves, the alert on the server follows the new position without a new
        // send.
        await("moved", () -> myAlarms().get(0).getLocation().getLatitude() == 55.76);
        main.findViewById(R.id.btn_cancel).performClick();
        await("ended", () -> myAlarms().isEmpty());
        assertEquals(main.getString(R.string.alert_sos), text(main, R.id.btn_alert));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void afterTheCountdownTheAlertGoesByItselfAndANewOneCanFollow() throws Exception {
        locatedAt(59.93, 30.31);
        signedIn("Oleg");
        FragmentActivity main = triggerPage("3");

        main.findViewById(R.id.btn_alert).performClick();
        await("countdown", () -> main.findViewById(R.id.btn_alert_fire).isEnabled());
        // The position changes during the countdown; the page shows it, and the alert sent when
        // the countdown ends uses it.
        locatedAt(59.94, 30.32);
        await("new position", () -> text(main, R.id.lbl_location).equals("59.94, 30.32"));
        await("sent", () -> !myAlarms().isEmpty());
        Alert first = myAlarms().get(0);
        // An alert sent by the countdown alone has empty details, unlike one sent by tapping a
        // reason.
        assertEquals("", first.getDetails());
        assertEquals(59.94, first.getLocation().getLatitude(), 1e-9);

        await("sent shown", () -> text(main, R.id.btn_alert).equals(main.getString(R.string.alert_ok)));
        // Tapping the main button while it shows the sent state ends the alert.
        main.findViewById(R.id.btn_alert).performClick();
        await("ended", () -> myAlarms().isEmpty());
        main.findViewById(R.id.btn_alert).performClick();
        await("second countdown", () -> main.findViewById(R.id.btn_alert_fire).isEnabled());
        // Tapping SOS again during a countdown sends at once with the details "generic", as a new
        // alert with its own id.
        main.findViewById(R.id.btn_alert).performClick();
        await("second alert", () -> !myAlarms().isEmpty());
        assertEquals("generic", myAlarms().get(0).getDetails());
        assertNotEquals(first.getId(), myAlarms().get(0).getId());
    }

    @Test
    public void cancellingDuringTheCountdownSendsNothing() throws Exception {
        signedIn("Sima");
        FragmentActivity main = triggerPage("5");

        main.findViewById(R.id.btn_alert).performClick();
        await("countdown", () -> main.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_cancel).performClick();

        await("cancelled", () -> "Sending cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.lbl_alert_hint_touch_to_send_alert), text(main, R.id.lbl_hint));
        assertEquals("", text(main, R.id.chronometer));
        // The reason buttons are disabled again once the countdown is cancelled.
        assertFalse(main.findViewById(R.id.btn_alert_car).isEnabled());
        assertTrue(myAlarms().isEmpty());
    }

    @Test
    public void anAlarmStillRaisedShowsAsSentWhenThePageOpensAgainAndCanBeEnded() throws Exception {
        signedIn("Taya");
        // Delay 0 and the returned page are unused here; the call only prepares handle and
        // service.
        triggerPage("0");
        // A second active registration for this device, then an alarm raised on it with the reason
        // "guard", so an alarm is already in progress when the page opens.
        raise(phone(registerHandle(true)), "guard", 1, 2);

        FragmentActivity main = openPage(AlertTriggerFragment.class);
        await("shown as sent", () -> text(main, R.id.btn_alert).equals(main.getString(R.string.alert_ok)));
        main.findViewById(R.id.btn_cancel).performClick();

        await("ended", () -> myAlarms().isEmpty());
        assertEquals(main.getString(R.string.alert_sos), text(main, R.id.btn_alert));
    }

    @Test
    public void aHandleSwitchedOffElsewhereStopsTheServiceAndLeadsToTheSetUp() throws Exception {
        signedIn("Uma");
        FragmentActivity main = triggerPage("0");
        AlertHandleState off = new AlertHandleState(Constants.ALERT_APPLICATION, myDevice());
        off.active = false;
        // The handle is switched off on the server after the page is open, so the page still
        // offers SOS.
        alertApi().updateAlert(off).execute();

        main.findViewById(R.id.btn_alert).performClick();
        await("not sent", () -> "Could not send the alert".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(myAlarms().isEmpty());
        // A refused send leaves no alert in progress: the page offers SOS as after a cancel.
        assertEquals(main.getString(R.string.lbl_alert_hint_touch_to_send_alert), text(main, R.id.lbl_hint));
        assertEquals(main.getString(R.string.alert_sos), text(main, R.id.btn_alert));

        FragmentActivity again = openPage(AlertTriggerFragment.class);
        awaitPage(again, AlertEnablerFragment.class);
        // Reopening the trigger page goes through the check again, which now clears the stored
        // alert token and stops the service.
        assertNull(App.get().getPreferences().restoreToken(AlertService.ALERT_TOKEN_KEY));
        assertFalse(com.lorbelia.core.utility.OS.isRunning(App.get(), AlertService.class));
    }
}
