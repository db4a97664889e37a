/*
 * Tests AlertService once it runs: its foreground notification, the heartbeat timer, a second
 * start followed by a destroy, a failed send, a failed heartbeat and power-button presses. Each
 * case signs in, registers an alert handle, hosts the service and waits for the check page to give
 * way to the trigger page. Time passes by idling the main looper, and server state is read through
 * TestServer.
 */
package com.lorbelia.core.controllers.alert;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.AlertSendActivity;
import com.lorbelia.ui.main.UiSteps;
import com.lorbelia.ui.main.modules.alert.fragments.AlertCheckFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertTriggerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class AlertServiceTest {
    /**
     * Returns a running service for the named user. Waiting for AlertTriggerFragment means the
     * check page has finished before the test acts.
     */
    private static AlertService running(String name) throws Exception {
        signedIn(name);
        registerHandle(true);
        AlertService service = hostService();
        awaitPage(openPage(AlertCheckFragment.class), AlertTriggerFragment.class);
        return service;
    }

    private static void threeHoursPass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
    }

    @Test
    public void runsInTheForegroundAndSendsAHeartbeatEveryThreeHours() throws Exception {
        AlertService service = running("Lev");

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(App.get().getString(R.string.msg_alert_running), shadowOf(shown).getContentTitle());
        assertEquals(AlertSendActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(TestServer.get().getLastHeartbeat(myDevice()));

        threeHoursPass();
        await("heartbeat", () -> TestServer.get().getLastHeartbeat(myDevice()) != null);
        long first = TestServer.get().getLastHeartbeat(myDevice());
        // The short real sleep lets the clock move, so the second heartbeat's time can be strictly
        // later than the first.
        Thread.sleep(5);
        threeHoursPass();
        await("second heartbeat", () -> TestServer.get().getLastHeartbeat(myDevice()) > first);
    }

    @Test
    public void aServiceStartedTwiceSendsNoHeartbeatOnceDestroyed() throws Exception {
        AlertService service = running("Nika");
        // A second start while one service is running. After disable and destroy, no timer from
        // either start may send a heartbeat.
        AlertService.tryStart(null);
        run();
        AlertService.disable();
        service.onDestroy();

        threeHoursPass();
        UiSteps.pass(1);
        assertNull(TestServer.get().getLastHeartbeat(myDevice()));
    }

    @Test
    public void aFailedSendStopsFollowingThePosition() throws Exception {
        locatedAt(55.75, 37.61);
        AlertService service = running("Rita");
        // Turning the handle off on the server makes the next send fail.
        AlertHandleState off = new AlertHandleState(Constants.ALERT_APPLICATION, myDevice());
        off.active = false;
        alertApi().updateAlert(off).execute();

        AlertSender sender = service.triggerAlert(true, "button");
        await("not sent", () -> "Could not send the alert".equals(ShadowToast.getTextOfLatestToast()));
        locatedAt(55.76, 37.62);
        run();
        // The failed sender keeps the position it had when it failed, even after the device has
        // moved.
        assertEquals(55.75, sender.getExtendedLocation().location.getLatitude(), 1e-9);

        // The failed sender is done with: a new trigger sends again.
        off.active = true;
        alertApi().updateAlert(off).execute();
        AlertSender again = service.triggerAlert(true, "button");
        await("sent on a new trigger", again::isComplete);
    }

    @Test
    public void aFailedHeartbeatShowsAnErrorThatOpensTheCheckPage() throws Exception {
        running("Mila");
        TestServer.get().expireTokens(App.get().getAPIFactory().getLogin());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The geo tracking notification opens the launcher too, with no routing.
        App.get().buildGeoNotification();

        threeHoursPass();
        // Two notifications are expected: the geo one built above and the heartbeat error, whose
        // id is the hash of the string AlertAPI.
        await("error notification", () -> shadowOf(nm).getAllNotifications().size() == 2);

        Notification error = shadowOf(nm).getNotification("AlertAPI".hashCode());
        assertEquals(App.get().getString(R.string.msg_alert_heartbeat_missed), shadowOf(error).getContentText());
        assertEquals(App.PRIMARY_CHANNEL, error.getChannelId());
        // Launching the error's saved intent must route to AlertCheckFragment.
        FragmentActivity main = (FragmentActivity) Screens.launch(shadowOf(error.contentIntent).getSavedIntent());
        assertTrue(page(main) instanceof AlertCheckFragment);
    }

    @Test
    public void quickPowerPressesOfTheSetCountSendAtOnceSlowOnesDoNot() throws Exception {
        AlertService service = running("Timur");
        App.get().getPreferences().getPrefs().edit()
                .putBoolean("alert_power_button_trigger", true)
                .putString("alert_power_button_trigger_count", "2")
                .putString("alert_send_delay", "5").apply();

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.idle();
        // The service counts presses by the wall clock: this gap is too long.
        Thread.sleep(1400);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Screens.idle();
        // The slow pair of presses created no sender.
        assertNull(service.getAlertSender());

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // This screen-off follows the screen-on at once, so with a count of two the alert is sent
        // and its reason is recorded as hidden.
        await("alert", () -> !myAlarms().isEmpty());
        assertEquals("hidden", myAlarms().get(0).getReason());
    }
}
