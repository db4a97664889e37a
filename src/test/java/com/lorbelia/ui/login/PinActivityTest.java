/*
 * Sets up a PIN starting from the profile screen. A mismatched repeat sends the flipper back to
 * the first entry page with a toast and clears the field, while a matching repeat finishes the
 * activity. The test then checks that the PIN and a "pinToken" token are stored, and that the
 * token alone can fetch the signed-in account.
 */
package com.lorbelia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Sessions;
import com.lorbelia.ui.profile.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PinActivityTest {
    @Test
    public void pinSetUpFromTheProfileStoresThePinAndItsToken() throws Exception {
        String login = Sessions.newAccount("Nina");
        Sessions.signIn(login);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_setup_pin).performClick();
        // PinActivity is built from the intent the profile screen started, so its extras match a
        // real start.
        Intent next = shadowOf(profile).getNextStartedActivity();
        PinActivity screen = Robolectric.buildActivity(PinActivity.class, next).setup().get();
        ViewFlipper pages = screen.findViewById(R.id.cnt_switcher);

        screen.findViewById(R.id.btn_setup_pin).performClick();
        ((TextView) screen.findViewById(R.id.ed_set_pin)).setText("24680");
        // A complete first PIN moves the flipper to child 2, the repeat page, and a mismatched
        // repeat returns it to child 1.
        assertEquals(2, pages.getDisplayedChild());
        ((TextView) screen.findViewById(R.id.ed_repeat_pin)).setText("24681");
        assertEquals(1, pages.getDisplayedChild());
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.msg_wrong_pin)));
        assertEquals("", ((TextView) screen.findViewById(R.id.ed_set_pin)).getText().toString());

        ((TextView) screen.findViewById(R.id.ed_set_pin)).setText("24680");
        ((TextView) screen.findViewById(R.id.ed_repeat_pin)).setText("24680");
        // Finishing comes after background work, so the test waits instead of asserting at once.
        Flows.waitUntil(screen::isFinishing);

        Preferences prefs = App.get().getPreferences();
        assertEquals("24680", prefs.getPin());
        assertTrue(prefs.hasToken("pinToken"));
        // The API client is built with the restored pinToken, so the account fetched below proves
        // that token on its own is a valid session.
        UserAPI api = App.get().getAPIFactory().create(UserAPI.class, Constants.getAPI(), prefs.restoreToken("pinToken"));
        assertEquals(login, api.getAccount().execute().body().getLogin());
    }
}
