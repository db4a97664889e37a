/*
 * Robolectric tests for the page of a single security object, opened straight from a routing
 * intent built by route. They arm and disarm an object through its confirmation dialogs and check
 * the labels and the big protection icon. They also check the server's stored mode, read back by
 * armed, and show that a cancelled or refused change leaves the mode unchanged. bigIcon finds
 * icons by the drawable resource they were made from.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import static com.lorbelia.ui.main.modules.security.SecurityScreens.clickDialogButton;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.dialog;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.launchMain;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.texts;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.security.Constants;
import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class SecurityObjectFragmentTest {
    private final ReplacementServer mServer = TestServer.get();

    @Test
    public void armsAndDisarmsTheObjectNamedByARoute() throws IOException {
        String login = Sessions.newAccount("Nina");
        // addSecurityObject returns the object's id, which route and armed both take.
        int office = mServer.addSecurityObject(login, "Office", "Quay 4");
        int store = mServer.addSecurityObject(login, "Store", "Dock street 9");
        Sessions.signIn(login);

        // The route names the store, so the page must show Store and not the first object, Office.
        FragmentActivity screen = launchMain(route(store));
        Button action = screen.findViewById(R.id.btn_arm_disarm);
        waitFor("the object", () -> "Store".equals(String.valueOf(Screens.title(screen))));
        // Before any change the page shows the address, the Not armed state and an Arm button.
        assertTrue(Screens.visibleTexts(screen).containsAll(Arrays.asList("Dock street 9", "Not armed", "Arm")));
        assertEquals(R.drawable.ic_protection_big_off, bigIcon(screen));

        action.performClick();
        // The confirmation dialog names the action about to be done.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Arm"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the armed state", () -> "Disarm".contentEquals(action.getText()));
        assertEquals("Armed", ((TextView) screen.findViewById(R.id.lbl_state)).getText().toString());
        assertEquals(R.drawable.ic_protection_big_on, bigIcon(screen));
        // The server side is checked too: only the routed object is armed and the other object of
        // the same account is left as it was.
        assertTrue(armed(store));
        assertFalse(armed(office));

        // An alarm shows on the icon at the next refresh; the state text still tells the mode.
        mServer.addSecurityEvent(store, System.currentTimeMillis(), 130, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the alarm", () -> bigIcon(screen) == R.drawable.ic_protection_big_alert);
        assertEquals("Armed", ((TextView) screen.findViewById(R.id.lbl_state)).getText().toString());

        // The big icon itself also opens the change dialog; since the object is armed the dialog
        // offers Disarm.
        screen.findViewById(R.id.btn_protection).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Disarm"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the disarmed state", () -> "Arm".contentEquals(action.getText()));
        assertFalse(armed(store));
        assertEquals(R.drawable.ic_protection_big_off, bigIcon(screen));
    }

    @Test
    public void cancelledOrRejectedChangesLeaveTheMode() throws IOException {
        String login = Sessions.newAccount("Egor");
        int shed = mServer.addSecurityObject(login, "Shed", "Field 1");
        Sessions.signIn(login);
        FragmentActivity screen = launchMain(route(shed));
        Button action = screen.findViewById(R.id.btn_arm_disarm);
        TextView address = screen.findViewById(R.id.lbl_address);
        waitFor("the object", () -> "Field 1".contentEquals(address.getText()));

        action.performClick();
        // The negative button cancels the dialog, so the server still holds the object as not
        // armed.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(armed(shed));

        // The session runs out: the server refuses the change and the page says so.
        mServer.expireTokens(login);
        action.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        String failed = screen.getString(R.string.msg_state_change_failed);
        waitFor("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Arm", action.getText().toString());
        // The session is signed in again before armed queries the server, because the expired
        // tokens were refused above.
        Sessions.signIn(login);
        assertFalse(armed(shed));
    }

    /**
     * The routing bundle names the fragment class and the object id, under the extra key
     * RoutingData; package-private so other tests here can reuse it.
     */
    static Intent route(int objectId) {
        Bundle routing = new Bundle();
        routing.putString(MainActivity.sFragmentClassExtra, SecurityObjectFragment.class.getName());
        routing.putInt(SecurityObjectFragment.ARG_OBJECT_ID, objectId);
        return new Intent().putExtra("RoutingData", routing);
    }

    private static boolean armed(int objectId) throws IOException {
        // Reads ProtectionMode from the server's full object, so it reports the stored mode and
        // not what the page shows.
        return App.get().getAPIFactory().create(SecurityAPI.class, Constants.SecurityApi)
                .getFullObject(objectId).execute().body().ProtectionMode;
    }

    private static int bigIcon(FragmentActivity screen) {
        ImageButton icon = screen.findViewById(R.id.btn_protection);
        // getCreatedFromResId gives the drawable resource the icon was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
