/*
 * Drives the alert enabler wizard end to end. It switches the handle on, steps through the
 * notification page, and then either tests the power-button shortcut or skips it. The tests then
 * check which preferences were saved and whether three power presses raise an alert. During the
 * wizard's own power test the presses must not create an alert sender; only after finishing with
 * the shortcut enabled do they send one.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AlertEnablerFragmentTest {
    /**
     * Each press is one screen broadcast, alternating and starting with SCREEN_OFF: three presses
     * send OFF, ON, OFF. Screens.idle runs the queued receivers before the caller checks anything.
     */
    private static void pressPower(int times) {
        for (int i = 0; i < times; i++)
            app().sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
        Screens.idle();
    }

    /**
     * Shared first steps of the wizard. It returns on the power-test page, after the notification
     * page's next button is tapped.
     */
    private static FragmentActivity enable(AlertService service) {
        FragmentActivity main = openPage(AlertEnablerFragment.class);
        awaitPage(main, AlertEnablerFragment.class);
        main.findViewById(R.id.btn_alert_enable).performClick();
        await("notification page", () -> main.findViewById(R.id.btn_master_ntf_next) != null);
        // The handle is already active once the notification step appears, before the wizard is
        // finished.
        assertTrue(myHandle().isActive());
        main.findViewById(R.id.btn_master_ntf_next).performClick();
        return main;
    }

    @Test
    public void theWizardSwitchesTheAlertOnAndTestsThePowerButtonWithoutSending() throws Exception {
        signedIn("Nina");
        AlertService service = hostService();

        FragmentActivity main = enable(service);
        assertTrue(Screens.visibleTexts(main).contains("Press the power button 3 times quickly"));
        pressPower(3);
        assertNotNull(main.findViewById(R.id.btn_master_pwr_next));
        // The wizard's power test recognises the three presses, showing its next button, yet no
        // alert sender exists, so nothing is sent.
        assertNull(service.getAlertSender());
        main.findViewById(R.id.btn_master_pwr_next).performClick();
        assertTrue(Screens.visibleTexts(main).contains(main.getString(R.string.lbl_master_shortcut_hint_d, 3)));
        main.findViewById(R.id.btn_master_done).performClick();

        awaitPage(main, AlertTriggerFragment.class);
        Preferences prefs = App.get().getPreferences();
        assertTrue(prefs.getAlertShowNotification());
        assertTrue(prefs.getAlertEnablePowerButton());
        assertTrue(myAlarms().isEmpty());
        pressPower(3);
        await("alert from the power button", () -> !myAlarms().isEmpty());
        // Once the wizard is finished, the same three presses raise a real alert, recorded with
        // the reason "hidden".
        assertEquals("hidden", myAlarms().get(0).getReason());
    }

    @Test
    public void skippingThePowerTestSwitchesAHandleBackOnWithoutTheShortcut() throws Exception {
        signedIn("Fira");
        // The handle starts inactive, so the wizard must switch an existing handle back on rather
        // than create one.
        registerHandle(false);
        AlertService service = hostService();

        FragmentActivity main = enable(service);
        main.findViewById(R.id.btn_master_skip_2).performClick();

        awaitPage(main, AlertTriggerFragment.class);
        assertFalse(App.get().getPreferences().getAlertEnablePowerButton());
        pressPower(3);
        // With the shortcut preference off, three presses after the wizard create no alert sender.
        assertNull(service.getAlertSender());
    }
}
