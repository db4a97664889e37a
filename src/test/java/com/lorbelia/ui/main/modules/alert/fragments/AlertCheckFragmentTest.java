/*
 * Robolectric tests for the page that the alert drawer item leads to. With an active handle
 * registered, the check starts AlertService, stores a valid alert token and lands on the trigger
 * page showing SOS. With no handle, or with one switched off, it lands on the enabler page and the
 * service stays stopped. Signed out, the drawer tap only shows the login-required toast.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.utility.OS;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AlertCheckFragmentTest {
    @Test
    public void theAlertItemStartsTheServiceOfAnActiveHandleAndShowsTheTrigger() throws Exception {
        signedIn("Pavel");
        registerHandle(true);
        hostService();

        // The drawer entry opens the check page, which decides where to go next, so the assertions
        // wait for the page it forwards to.
        FragmentActivity main = openFromDrawer(R.string.page_alert);

        awaitPage(main, AlertTriggerFragment.class);
        assertTrue(OS.isRunning(App.get(), AlertService.class));
        MasterTokenEx token = App.get().getPreferences().restoreToken(AlertService.ALERT_TOKEN_KEY);
        assertTrue(token.isValid());
        assertEquals(main.getString(R.string.alert_sos), text(main, R.id.btn_alert));
    }

    @Test
    public void withoutAHandleOrWithOneSwitchedOffTheCheckLeadsToTheSetUp() throws Exception {
        signedIn("Olga");
        hostService();
        FragmentActivity first = openFromDrawer(R.string.page_alert);
        awaitPage(first, AlertEnablerFragment.class);

        // A second user in the same test, this time with a handle that exists but is inactive,
        // which must be treated like having none.
        signedIn("Petr");
        registerHandle(false);
        FragmentActivity second = openFromDrawer(R.string.page_alert);
        awaitPage(second, AlertEnablerFragment.class);
        assertFalse(OS.isRunning(App.get(), AlertService.class));
    }

    @Test
    public void signedOutTheCheckAsksToLogIn() {
        signedIn("Rosa");
        FragmentActivity main = (FragmentActivity) Screens.launch(null);
        // Logging out after launch leaves the drawer on screen but no session, so the tap reaches
        // the check with no signed-in user.
        App.get().getAPIFactory().logout();

        tapDrawer(main, R.string.page_alert);

        assertEquals(main.getString(R.string.msg_login_required), ShadowToast.getTextOfLatestToast());
    }
}
