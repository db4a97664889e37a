package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AlertEnablerFragmentTest {
    private static void toggleScreen(int times) {
        for (int i = 0; i < times; i++) {
            app().sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            Screens.idle();
        }
    }

    @Test
    public void theWizardSwitchesTheHandleOnStartsTheServiceAndTestsThePowerButton() throws Exception {
        String login = signedIn("Nina");
        AlertService service = hostService();
        FragmentActivity main = openPage(AlertEnablerFragment.class);
        awaitPage(main, AlertEnablerFragment.class);

        main.findViewById(R.id.btn_alert_enable).performClick();
        await("notification page", () -> main.findViewById(R.id.btn_master_ntf_next) != null);
        AlertHandle handle = alertApi().getAlert(AlertService.createAlertID(login), Constants.ALERT_APPLICATION).execute().body();
        assertTrue(handle.isActive());
        assertNotNull(service.getAlertSender() == null ? "running" : null);

        main.findViewById(R.id.btn_master_ntf_next).performClick();
        assertTrue(Screens.visibleTexts(main).contains("Press the power button 3 times quickly"));
        toggleScreen(3);
        assertNotNull(main.findViewById(R.id.btn_master_pwr_next));
        assertNull(service.getAlertSender());
        main.findViewById(R.id.btn_master_pwr_next).performClick();
        main.findViewById(R.id.btn_master_done).performClick();
        awaitPage(main, AlertTriggerFragment.class);

        assertTrue(App.get().getPreferences().getAlertShowNotification());
        assertTrue(App.get().getPreferences().getAlertEnablePowerButton());
        toggleScreen(3);
        await("alert from the power button", () -> service.getAlertSender() != null && service.getAlertSender().isComplete());
        System.out.println("REASON " + alertApi().getAlerts("my").execute().body().get(0).getReason());
    }
}
