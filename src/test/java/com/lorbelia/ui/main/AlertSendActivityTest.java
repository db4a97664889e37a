/*
 * Opens AlertSendActivity in two states, using helpers from AlertTesting. In the first test the
 * alert service is running, and the tap intent is taken from its foreground notification. In the
 * second the service is off, and the hint must lead to the main screen's enabler page.
 */
package com.lorbelia.ui.main;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.ui.main.modules.alert.fragments.AlertCheckFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertEnablerFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertTriggerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class AlertSendActivityTest {
    @Test
    public void theRunningNotificationOpensTheTriggerPage() throws Exception {
        signedIn("Gena");
        registerHandle(true);
        AlertService service = hostService();
        awaitPage(openPage(AlertCheckFragment.class), AlertTriggerFragment.class);
        // The intent saved inside the notification's PendingIntent is what a tap would send, so
        // building the activity from it stands in for the tap.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();

        FragmentActivity screen = Robolectric.buildActivity(AlertSendActivity.class, tap).setup().get();

        awaitPage(screen, AlertTriggerFragment.class);
        // With the service running, the not-enabled hint stays hidden and the SOS text is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_not_enabled_hint).getVisibility());
        assertTrue(Screens.visibleTexts(screen).contains(screen.getString(R.string.alert_sos)));
    }

    @Test
    public void withTheServiceOffTheHintLeadsToTheSetUp() {
        signedIn("Lida");
        hostService();
        FragmentActivity screen = Robolectric.buildActivity(AlertSendActivity.class).setup().get();
        assertTrue(Screens.visibleTexts(screen).contains(screen.getString(R.string.lbl_alert_not_enabled_hint)));

        screen.findViewById(R.id.lbl_not_enabled_hint).performClick();

        // Following the started activity twice goes from the hint through one screen in between to
        // the main screen.
        FragmentActivity main = (FragmentActivity) Screens.follow(Screens.follow(screen));
        awaitPage(main, AlertEnablerFragment.class);
    }
}
