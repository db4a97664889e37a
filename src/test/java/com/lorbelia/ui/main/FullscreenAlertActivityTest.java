/*
 * Checks end to end that a friend's alarm, pushed to the signed-in user, opens a full-screen alert
 * whose tap leads to the alerts map. It also checks that a push sent after the alarm is reset
 * opens nothing.
 */
package com.lorbelia.ui.main;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.ui.main.modules.alert.fragments.AlertMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class FullscreenAlertActivityTest {
    @Test
    public void aFriendsAlertShowsFullScreenAndATapOpensTheAlertsMap() throws Exception {
        String me = signedIn("Rita");
        String myId = myId();
        // raiseFromAnotherPhone leaves Boris signed in, which is why Rita signs in again before
        // her push is delivered; Rita's id alone is the receivers string.
        AlertAPI borisPhone = raiseFromAnotherPhone(Sessions.newAccount("Boris"), myId, "medical", 55.7, 37.6);
        Sessions.signIn(me);

        deliverPush(me);

        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(FullscreenAlertActivity.class.getName(), shown.getComponent().getClassName());
        Activity alert = Robolectric.buildActivity(FullscreenAlertActivity.class, shown).setup().get();
        // The second text joins Boris's display name with the alarm's reason, which
        // raiseFromAnotherPhone sets to "button".
        assertEquals(Arrays.asList(alert.getString(R.string.page_alert), "Boris Tester: button"), Screens.visibleTexts(alert));
        alert.findViewById(R.id.background).performClick();
        assertTrue(alert.isFinishing());
        FragmentActivity main = (FragmentActivity) Screens.follow(Screens.follow(alert));
        awaitPage(main, AlertMapFragment.class);

        // Once Boris's phone resets the alarm, the next push for Rita must start no activity.
        borisPhone.resetAlert().execute();
        deliverPush(me);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
