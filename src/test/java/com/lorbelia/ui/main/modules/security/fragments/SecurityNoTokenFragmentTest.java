package com.lorbelia.ui.main.modules.security.fragments;

import static com.lorbelia.ui.main.modules.security.SecurityScreens.clickDialogButton;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.dialog;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.launchMain;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.page;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

@RunWith(AppTestRunner.class)
public class SecurityNoTokenFragmentTest {
    private final ReplacementServer mServer = TestServer.get();

    @Test
    public void refreshGetsASecurityTokenAndGoesBack() {
        String login = Sessions.newAccount("Ada");
        mServer.addSecurityObject(login, "Villa", "Coast 1");
        mServer.addSecurityObject(login, "Boathouse", "Coast 2");
        Sessions.signIn(login);
        dropSecurityToken(login);

        FragmentActivity screen = launchMain(null);
        assertTrue(page(screen) instanceof SecurityNoTokenFragment);
        assertTrue(Screens.visibleTexts(screen).contains(screen.getString(R.string.lbl_security_no_token)));
        File dictionary = new File(screen.getCacheDir(), "EventsDictionary.bin");
        assertFalse(dictionary.exists());

        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor("the object list", () -> page(screen) instanceof SecurityObjectListFragment);
        ListView list = screen.findViewById(R.id.list_objects);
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
        mServer.expireTokens(login);

        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor("the password prompt", () -> dialog() != null);
        assertTrue(page(screen) instanceof SecurityNoTokenFragment);
        passwordField(dialog().getWindow().getDecorView()).setText("secret");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the object list", () -> page(screen) instanceof SecurityObjectListFragment);
        ListView list = screen.findViewById(R.id.list_objects);
        waitFor("the object", () -> list.getCount() == 1);
    }

    private static EditText passwordField(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = passwordField(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** The security token runs out while the session stays. */
    private static void dropSecurityToken(String login) {
        App.get().getAPIFactory().setSecurityToken(login, new Token(), Scopes.fromClass(APIFactory.sSecurityServices));
    }
}
