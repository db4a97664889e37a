/*
 * Checks the prompt to review notification settings on the main screen. Pressing OK on it opens
 * MessagingHostActivity. That screen first offers to register this device, then to connect push,
 * and the test accepts both until the single row shows a push state. A second launch of the main
 * screen must not show the prompt again.
 */
package com.lorbelia.utility;

import static com.lorbelia.ui.main.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.lorbelia.R;
import com.lorbelia.testing.*;
import com.lorbelia.ui.settings.MessagingHostActivity;
import com.lorbelia.ui.settings.views.DeviceEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class NotificationsSetupCheckerTest {
    /**
     * Scans every dialog shown so far and returns the first one still showing that holds the
     * review-settings text, or null.
     */
    private static Dialog prompt(Activity main) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && findText(d.getWindow().getDecorView(), main.getString(R.string.msg_review_notification_settings)) != null)
                return d;
        return null;
    }

    @Test
    public void securityPagePromptsOnceAndOkOpensTheDevices() {
        Sessions.signIn(Sessions.newAccount("Sara"));

        Activity main = Screens.launch(null);
        until("prompt", () -> prompt(main) != null);
        ((AlertDialog) prompt(main)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The devices screen walks the user through: register this device, then connect push
        Activity devices = Screens.follow(main);
        assertEquals(MessagingHostActivity.class, devices.getClass());
        LinearLayout rows = devices.findViewById(R.id.grid_devices);
        // The latest dialog must be showing and carry the add-this-device text before OK is
        // pressed.
        until("register offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), devices.getString(R.string.msg_add_current_device)) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After registration the grid must hold one row, and the newest dialog must offer push for
        // it.
        until("push offer", () -> rows.getChildCount() == 1
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), devices.getString(R.string.msg_add_current_device_push)) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Any text after "Push: " counts, so the test needs only that push got a state, not which
        // one.
        until("push connected", () -> ((DeviceEntry) rows.getChildAt(0)).lblPush.getText().toString().startsWith("Push: "));

        Activity again = Screens.launch(null);
        // Gives the new screen a few passes first, so a missing prompt is not just a prompt that
        // has not come up yet.
        pass(3);
        assertNull(prompt(again));
    }
}
