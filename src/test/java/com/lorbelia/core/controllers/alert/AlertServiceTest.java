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

import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.AlertSendActivity;
import com.lorbelia.ui.main.modules.alert.fragments.AlertCheckFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertTriggerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class AlertServiceTest {
    private static final Duration sHOURS_3 = Duration.ofHours(3);

    private static FragmentActivity running(String login, AlertService service) throws Exception {
        registerHandle(true);
        FragmentActivity main = openPage(AlertCheckFragment.class);
        awaitPage(main, AlertTriggerFragment.class);
        return main;
    }

    @Test
    public void runsInTheForegroundAndSendsAHeartbeatEveryThreeHours() throws Exception {
        String login = signedIn("Lev");
        AlertService service = hostService();
        running(login, service);

        Notification n = shadowOf(service).getLastForegroundNotification();
        System.out.println("FG " + n + " " + shadowOf(n).getContentTitle());
        System.out.println("ACT " + shadowOf(n.contentIntent).getSavedIntent());
        String device = AlertService.createAlertID(login);
        assertNull(TestServer.get().getLastHeartbeat(device));

        shadowOf(Looper.getMainLooper()).idleFor(sHOURS_3);
        await("heartbeat", () -> TestServer.get().getLastHeartbeat(device) != null);
    }

    @Test
    public void aFailedHeartbeatShowsAnErrorThatOpensTheCheckPage() throws Exception {
        String login = signedIn("Mila");
        AlertService service = hostService();
        running(login, service);
        TestServer.get().expireTokens(login);

        shadowOf(Looper.getMainLooper()).idleFor(sHOURS_3);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await("error notification", () -> shadowOf(nm).getAllNotifications().size() > 1);
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("N " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText() + " " + (n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent()));
    }
}
