/*
 * Runs the launcher screen's login paths end to end against the replacement server: password
 * login, refused input, SMS activation of an unconfirmed account, registration, and PIN login on
 * the next start. Each test makes its own login through TestServer or Sessions, so tests share one
 * server without clashing. assertOpensMain gathers the checks that follow a successful login.
 */
package com.lorbelia.ui.login;

import static com.lorbelia.ui.login.Flows.click;
import static com.lorbelia.ui.login.Flows.page;
import static com.lorbelia.ui.login.Flows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.security.Constants;
import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.app.model.DeviceToken;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.login.fragments.FragmentLogin;
import com.lorbelia.ui.login.fragments.FragmentPin;
import com.lorbelia.ui.login.fragments.FragmentRegister;
import com.lorbelia.ui.login.fragments.FragmentSMSCode;
import com.lorbelia.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {
    /**
     * TestServer.get() runs in the field initializer, so the server is started and api.root is set
     * before any test launches a screen.
     */
    private final ReplacementServer mServer = TestServer.get();

    private static void assertOpensMain(Activity screen, String login) {
        // waitForStart also takes the started intent off the queue, so later checks do not see it
        // again.
        Intent next = Flows.waitForStart(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(login, App.get().getAccount().getLogin());
        assertTrue(App.get().getAPIFactory().isLoggedIn());
    }

    @Test
    public void passwordLoginOpensTheMainPageWithTheRoutingData() {
        String login = Sessions.newAccount("Lena");
        Bundle routing = new Bundle();
        routing.putString("com.lorbelia.FragmentClassExtra", "com.lorbelia.SomePage");
        Activity screen = Screens.launch(new Intent().putExtra(LauncherActivity.sRoutingData, routing));
        assertTrue(page(screen) instanceof FragmentLogin);

        type(screen, R.id.login, login);
        type(screen, R.id.password, "secret");
        click(screen, R.id.btn_login);

        Intent next = Flows.waitForStart(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.lorbelia.SomePage",
                next.getBundleExtra(LauncherActivity.sRoutingData).getString("com.lorbelia.FragmentClassExtra"));
        assertEquals(login, App.get().getAccount().getLogin());
        // A successful login also leaves a device token stored and lets an API client for
        // SecurityAPI be built.
        assertTrue(DeviceToken.INSTANCE.has());
        assertNotNull(App.get().getAPIFactory().create(SecurityAPI.class, Constants.SecurityApi));
    }

    @Test
    public void emptyOrWrongPasswordIsRefused() {
        String login = Sessions.newAccount("Oleg");
        Activity screen = Screens.launch(null);

        type(screen, R.id.login, login);
        // With the password field empty, the click must not reach the server, so no toast appears
        // at all.
        click(screen, R.id.btn_login);
        assertNull(ShadowToast.getLatestToast());

        type(screen, R.id.password, "wrong");
        click(screen, R.id.btn_login);

        // The expected toast wraps the server's error code in the msg_login_failed_s format.
        Flows.waitForToast(screen.getString(R.string.msg_login_failed_s, "Login error: \"INVALID_LOGIN_OR_PASSWORD\""));
        assertFalse(App.get().getAPIFactory().isLoggedIn());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(page(screen) instanceof FragmentLogin);
    }

    @Test
    public void unconfirmedAccountIsActivatedBySmsThenLoggedIn() {
        String login = TestServer.newLogin("sms");
        mServer.addAccount(login, "secret", null, "Ivan", "Sidorov", false);
        // The first code is read before any resend, so the test can use a code the server should
        // reject.
        String firstCode = mServer.getSmsCode(login);
        Activity screen = Screens.launch(null);
        type(screen, R.id.login, login);
        type(screen, R.id.password, "secret");
        click(screen, R.id.btn_login);

        Flows.waitForToast(screen.getString(R.string.msg_account_need_activation));
        Flows.waitUntil(() -> page(screen) instanceof FragmentSMSCode);
        click(screen, R.id.btn_send_new_code);
        Flows.waitForToast(screen.getString(R.string.msg_sms_code_sent));
        String code = mServer.getSmsCode(login);

        // If the resent code differs from the first, the old first code serves as the wrong one;
        // for example, first "1234" and new "5678" types "1234". If the two codes are equal, "1"
        // is typed instead.
        type(screen, R.id.ed_sms_code, firstCode.equals(code) ? "1" : firstCode);
        click(screen, R.id.btn_confirm);
        // The toast shows the raw JSON body of the server's error.
        Flows.waitForToast("{\"error\":\"Wrong confirmation code\"}");
        assertTrue(page(screen) instanceof FragmentSMSCode);

        type(screen, R.id.ed_sms_code, code);
        click(screen, R.id.btn_confirm);

        assertOpensMain(screen, login);
        // Once the account is confirmed, the server holds no SMS code for it.
        assertNull(mServer.getSmsCode(login));
    }

    @Test
    public void registrationMakesAnAccountToActivate() {
        String taken = Sessions.newAccount("Taken");
        // newLogin gives a unique phone-like string, for example "+79005_" followed by the
        // nanosecond clock.
        String phone = TestServer.newLogin("+7900");
        Activity screen = Screens.launch(null);
        click(screen, R.id.btn_register);
        assertTrue(page(screen) instanceof FragmentRegister);

        type(screen, R.id.login, phone);
        type(screen, R.id.password, "pass123");
        type(screen, R.id.password_confirm, "pass124");
        // The mismatch is caught on the form, with an error set on the confirm field rather than a
        // request sent.
        click(screen, R.id.btn_register);
        assertEquals(screen.getString(R.string.error_mismatch_password),
                ((TextView) page(screen).requireView().findViewById(R.id.password_confirm)).getError().toString());

        type(screen, R.id.login, taken);
        // The confirm field is set to match, so only the taken login can cause the server's
        // refusal.
        type(screen, R.id.password_confirm, "pass123");
        click(screen, R.id.btn_register);
        Flows.waitForToast("{\"error\":\"Login already registered\"}");
        assertTrue(page(screen) instanceof FragmentRegister);

        type(screen, R.id.login, phone);
        click(screen, R.id.btn_register);
        Flows.waitUntil(() -> page(screen) instanceof FragmentSMSCode);

        type(screen, R.id.ed_sms_code, mServer.getSmsCode(phone));
        click(screen, R.id.btn_confirm);
        assertOpensMain(screen, phone);
        // Registering with a phone number as the login also stores it as the account's phone.
        assertEquals(phone, App.get().getAccount().getPhone());
    }

    @Test
    public void pinLogsInAtTheNextStart() {
        String login = Sessions.newAccount("Pavel");
        Sessions.signIn(login);
        Flows.setUpPin("13579");
        // The PIN is set up while signed in, and logging out afterwards makes the next launch open
        // FragmentPin instead of FragmentLogin.
        App.get().getAPIFactory().logout();

        Activity screen = Screens.launch(null);
        assertTrue(page(screen) instanceof FragmentPin);
        // Typing a complete PIN triggers the check without any button press. A wrong PIN shows a
        // toast and clears the field.
        type(screen, R.id.ed_pin, "13570");
        Flows.waitForToast(screen.getString(R.string.msg_wrong_pin));
        assertEquals("", ((TextView) page(screen).requireView().findViewById(R.id.ed_pin)).getText().toString());
        assertFalse(App.get().getAPIFactory().isLoggedIn());

        type(screen, R.id.ed_pin, "13579");
        assertOpensMain(screen, login);
    }
}
