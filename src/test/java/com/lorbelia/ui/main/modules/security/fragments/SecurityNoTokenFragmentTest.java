/*
 * Robolectric tests for the page shown when the account is signed in but holds no usable security
 * token. The tests check that refresh gets a new token and moves on to the object list, and that
 * refresh after an expired session first asks for the password. They also check that a lapse found
 * on the object page or the events page leads back to this page only once. Each test signs in,
 * then overwrites the security token through dropSecurityToken. lapseDuring adds a watchdog thread
 * so that endless page switching ends in a failed assertion and does not hang the test.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import static com.lorbelia.ui.main.modules.security.SecurityScreens.clickDialogButton;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.dialog;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.launchMain;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.page;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.token.Constants;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(AppTestRunner.class)
public class SecurityNoTokenFragmentTest {
    /**
     * Shared replacement server from TestServer; each test adds objects only under its own new
     * account, so lists hold just those objects.
     */
    private final ReplacementServer mServer = TestServer.get();

    @Test
    public void refreshGetsASecurityTokenAndGoesBack() {
        String login = Sessions.newAccount("Ada");
        mServer.addSecurityObject(login, "Villa", "Coast 1");
        mServer.addSecurityObject(login, "Boathouse", "Coast 2");
        Sessions.signIn(login);
        // The session stays valid but the security token is replaced by an empty Token, so the
        // main screen opens on the no-token page and not the object list.
        dropSecurityToken(login);

        FragmentActivity screen = launchMain(null);
        assertTrue(page(screen) instanceof SecurityNoTokenFragment);
        assertTrue(Screens.visibleTexts(screen).contains(screen.getString(R.string.lbl_security_no_token)));
        // The file is checked as absent before the refresh, so the later wait for it proves it was
        // written after the token came back and not left over.
        File dictionary = new File(screen.getCacheDir(), "EventsDictionary.bin");
        assertFalse(dictionary.exists());

        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor("the object list", () -> page(screen) instanceof SecurityObjectListFragment);
        ListView list = screen.findViewById(R.id.list_objects);
        // The two objects added above, Villa and Boathouse, so a count of 2 means the list loaded
        // with the new token.
        waitFor("the objects", () -> list.getCount() == 2);

        // The event dictionary, not had without the token, is loaded by the next page.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitFor("the dictionary", dictionary::exists);
    }

    @Test
    public void refreshAfterTheSessionEndedAsksForThePassword() {
        String login = Sessions.newAccount("Boris");
        mServer.addSecurityObject(login, "Kiosk", "Square 1");
        Sessions.signIn(login);
        dropSecurityToken(login);
        FragmentActivity screen = launchMain(null);
        // The tokens expire only after the screen is up, so the no-token page still shows and it
        // is the refresh that hits the expired session.
        mServer.expireTokens(login);

        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor("the password prompt", () -> dialog() != null);
        // While the password prompt is open the page must not have moved on.
        assertTrue(page(screen) instanceof SecurityNoTokenFragment);
        // The password goes into the first EditText found in the dialog's view tree; the positive
        // button then submits it.
        Screens.find(dialog().getWindow().getDecorView(), EditText.class).setText("secret");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the object list", () -> page(screen) instanceof SecurityObjectListFragment);
        ListView list = screen.findViewById(R.id.list_objects);
        waitFor("the object", () -> list.getCount() == 1);
    }

    @Test
    public void tokenLapsingOnAnObjectPageOrItsEventsShowsThePromptOnce() throws IOException {
        String login = Sessions.newAccount("Vera");
        mServer.addSecurityObject(login, "Garage", "Lane 5");
        Sessions.signIn(login);
        FragmentActivity screen = launchMain(null);
        openObject(screen);

        // The object page finds the lapse at its 5 s refresh.
        lapseDuring(login, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)));
        assertTrue(page(screen) instanceof SecurityNoTokenFragment);
        // Exactly one back-stack entry after the lapse, so the no-token page was not pushed more
        // than once.
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor("the object list", () -> page(screen) instanceof SecurityObjectListFragment);
        openObject(screen);

        // The events page finds it at its next reload, here after a cancelled date picker.
        shadowOf(screen).clickMenuItem(R.id.menu_events);
        assertTrue(page(screen) instanceof SecurityEventsFragment);
        lapseDuring(login, () -> {
            // Opening the date picker and cancelling it with the negative button is the step that
            // makes the events page reload.
            shadowOf(screen).clickMenuItem(R.id.menu_date_range);
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        });
        assertTrue(page(screen) instanceof SecurityNoTokenFragment);
        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor("the object list", () -> page(screen) instanceof SecurityObjectListFragment);
        openObject(screen);
    }

    /** Taps the list's only object and waits for its page. */
    private static void openObject(FragmentActivity screen) {
        // Only fits accounts with a single object whose title is Garage, as in the lapse test;
        // other accounts would wait until the helper times out.
        ListView list = screen.findViewById(R.id.list_objects);
        waitFor("the object", () -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitFor("the object page", () -> "Garage".equals(String.valueOf(Screens.title(screen))));
    }

    /**
     * Lets the security token lapse and runs the step that finds it. Should the pages hand the
     * prompt back and forth without end, a fresh token after 10 s ends the loop and the test fails.
     */
    private static void lapseDuring(String login, Runnable step) throws IOException {
        // The scopes are computed once and used both to get the fresh token and to set it back, so
        // the restored token covers the same services.
        Scopes scopes = Scopes.fromClass(APIFactory.sSecurityServices);
        // The fresh token is fetched before the drop below, so the watchdog holds a token it can
        // restore later.
        Token fresh = App.get().getAPIFactory().create(TokensAPI.class, Constants.getTokenAPI())
                .acquireSec(scopes.toString()).execute().body();
        dropSecurityToken(login);
        // The latch is counted down once step returns; the watchdog checks it to tell a finished
        // step from one still looping.
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean looped = new AtomicBoolean();
        new Thread(() -> {
            try {
                // await returns false only when 10 s pass without the countdown; then looped is
                // set and the fresh token is stored, so the pages can stop handing the prompt
                // around and step can return.
                if (!done.await(10, TimeUnit.SECONDS)) {
                    looped.set(true);
                    App.get().getAPIFactory().setSecurityToken(login, fresh, scopes);
                }
            } catch (InterruptedException ignored) {
            }
        }).start();
        // Runs on the test thread while the watchdog waits on its own thread.
        step.run();
        done.countDown();
        // Fails if the watchdog had to step in, even though step finished after the restore.
        assertFalse("The pages handed the prompt back and forth", looped.get());
    }

    /** The security token runs out while the session stays. */
    private static void dropSecurityToken(String login) {
        // An empty Token takes the place of the stored one for the login and the security
        // services' scopes.
        App.get().getAPIFactory().setSecurityToken(login, new Token(), Scopes.fromClass(APIFactory.sSecurityServices));
    }
}
