/*
 * Checks where a launch with no starting intent ends up. With nobody signed in, it reaches
 * LoginActivity showing the login prompt. Once Sessions has signed an account in, it reaches
 * MainActivity with SecurityObjectListFragment in its fragment container.
 */
package com.lorbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.ui.login.LoginActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.security.fragments.SecurityObjectListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Test
    public void newUserLandsOnTheLoginPage() {
        Activity screen = Screens.launch(null);

        assertTrue(screen instanceof LoginActivity);
        assertTrue(Screens.visibleTexts(screen).contains(screen.getString(R.string.prompt_login)));
    }

    @Test
    public void userWithASessionLandsOnTheFirstPage() {
        // The account is signed in before the launch, and that is the only difference from the
        // first test; the launch call itself is the same.
        Sessions.signIn(Sessions.newAccount("Vera"));

        Activity screen = Screens.launch(null);

        assertTrue(screen instanceof MainActivity);
        Fragment page = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(SecurityObjectListFragment.class, page.getClass());
    }
}
