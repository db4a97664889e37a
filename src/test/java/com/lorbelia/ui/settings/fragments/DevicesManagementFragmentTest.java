/*
 * Drives the device list of MessagingHostActivity against the test backend. Each test adds entries
 * through the notifications/Device endpoint, opens the screen, acts through its rows and dialogs,
 * and then checks both the rows and what the backend now holds. Before every test a fresh account
 * is made and signed in, and the helpers sign their backend calls with its login, with a read or a
 * configure scope. Rows are found by their shown name. The entry whose deviceId equals CoreApp's
 * device UUID is the one the tests expect to be marked as this device.
 */
package com.lorbelia.ui.settings.fragments;

import static com.lorbelia.ui.main.UiSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.*;
import com.lorbelia.R;
import com.lorbelia.core.CoreApp;
import com.lorbelia.testing.*;
import com.lorbelia.ui.main.Backend;
import com.lorbelia.ui.settings.MessagingHostActivity;
import com.lorbelia.ui.settings.views.DeviceEntry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class DevicesManagementFragmentTest {
    /**
     * Login of the account made in signIn; the backend helpers sign with it, so they see only this
     * test's devices.
     */
    private String mLogin;

    @Before
    public void signIn() {
        mLogin = Sessions.newAccount("Dina");
        Sessions.signIn(mLogin);
    }

    /**
     * Reads the list straight from the backend, not from the screen, so assertions on it check
     * what the screen's actions really stored.
     */
    private JsonArray devices() {
        return Backend.call("GET", "notifications/Device", Backend.signIn(mLogin, "notification.read"), null).getAsJsonArray();
    }

    /**
     * Name and deviceId are pasted into the JSON unescaped, so callers pass plain text without
     * quotes or backslashes.
     */
    private void addDevice(String name, String deviceId) {
        Backend.call("POST", "notifications/Device", Backend.signIn(mLogin, "notification.configure"),
                "{\"name\":\"" + name + "\",\"deviceId\":\"" + deviceId + "\"}");
    }

    private static LinearLayout grid(Activity screen) {
        return screen.findViewById(R.id.grid_devices);
    }

    /**
     * The row count must be the exact number of entries the backend holds. For example, open(2)
     * after two addDevice calls returns only once the grid has two children.
     */
    private static Activity open(int rows) {
        Activity screen = Robolectric.buildActivity(MessagingHostActivity.class).setup().get();
        until(rows + " devices", () -> grid(screen).getChildCount() == rows);
        return screen;
    }

    /**
     * Every child of the grid is cast to DeviceEntry, and the match is on the exact label text.
     */
    private static DeviceEntry row(Activity screen, String name) {
        for (int i = 0; i < grid(screen).getChildCount(); i++) {
            DeviceEntry entry = (DeviceEntry) grid(screen).getChildAt(i);
            if (name.equals(entry.lblDeviceName.getText().toString()))
                return entry;
        }
        // Fails the test with the missing name instead of returning null to the caller.
        throw new AssertionError("No device " + name);
    }

    private static boolean isCurrent(DeviceEntry entry) {
        return entry.findViewById(R.id.lbl_current_device).getVisibility() == View.VISIBLE;
    }

    /** Types into the latest dialog's text field and presses OK. */
    private static void answer(String text) {
        // Expects the latest dialog to be an AlertDialog whose custom area holds the EditText as
        // its first child.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /**
     * Presses OK on the latest dialog, such as the delete prompt, without typing.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void addingThisDeviceCanTakeOverAnEntry() {
        // Its deviceId differs from this device's UUID, so no row is current and the add-current
        // button is expected to show.
        addDevice("Old phone", "lost-device");
        Activity screen = open(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_add_current).getVisibility());

        // "Which device is this?": the old phone, not the preselected "Add a new device"
        screen.findViewById(R.id.btn_add_current).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // The clicked view is null; only the position matters to the list.
        pick.getListView().performItemClick(null, 0, 0);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("taken over", () -> isCurrent(row(screen, "Old phone")));
        // Still one entry: the old one was reused and given this device's UUID, not joined by a
        // new entry.
        assertEquals(1, devices().size());
        assertEquals(CoreApp.getCore().getDeviceUUID(), devices().get(0).getAsJsonObject().get("deviceId").getAsString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_add_current).getVisibility());
    }

    @Test
    public void listsTheDevicesMarkingThisOneAndRenamesAndDeletes() {
        // The first entry carries this device's UUID, so its row is the one marked current and the
        // only one with a push button.
        addDevice("Phone", CoreApp.getCore().getDeviceUUID());
        addDevice("Tablet", "other-device");
        Activity screen = open(2);
        assertTrue(isCurrent(row(screen, "Phone")));
        assertFalse(isCurrent(row(screen, "Tablet")));
        // Channels of another device can only be dropped, not added here
        assertEquals(View.GONE, row(screen, "Tablet").btnPush.getVisibility());
        assertEquals(View.VISIBLE, row(screen, "Phone").btnPush.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_add_current).getVisibility());

        row(screen, "Phone").findViewById(R.id.btn_rename).performClick();
        answer("Kitchen phone");
        // The count is part of the condition so it holds only when both rows are shown and one has
        // the new name.
        until("renamed", () -> grid(screen).getChildCount() == 2 && findText(grid(screen), "Kitchen phone") != null);
        // Index 0 is expected to be the Phone entry, the first one added.
        assertEquals("Kitchen phone", devices().get(0).getAsJsonObject().get("name").getAsString());

        // The same name again sends nothing
        row(screen, "Kitchen phone").findViewById(R.id.btn_rename).performClick();
        answer("Kitchen phone");
        // Checked at once, with no waiting, since an unchanged name should leave the grid as it
        // was.
        assertEquals(2, grid(screen).getChildCount());

        row(screen, "Tablet").findViewById(R.id.btn_delete).performClick();
        confirm();
        // Deleting Tablet leaves one row. The backend check that follows shows the renamed phone
        // survived, not the tablet.
        until("deleted", () -> grid(screen).getChildCount() == 1);
        assertEquals(1, devices().size());
        assertEquals("Kitchen phone", devices().get(0).getAsJsonObject().get("name").getAsString());
    }

    /**
     * Looks in the first device's channels for the one whose channelType string matches, and
     * returns null when none does. The tests pair "2" with the push token and "0" with the SMS
     * number.
     */
    private JsonObject channel(String type) {
        for (com.google.gson.JsonElement c : devices().get(0).getAsJsonObject().getAsJsonArray("channels"))
            if (type.equals(c.getAsJsonObject().get("channelType").getAsString()))
                return c.getAsJsonObject();
        return null;
    }

    @Test
    public void connectsAndDisconnectsThePushAndSmsChannels() {
        addDevice("Phone", CoreApp.getCore().getDeviceUUID());
        Activity screen = open(1);

        row(screen, "Phone").btnPush.performClick();
        until("push connected", () -> "Push: connected".equals(row(screen, "Phone").lblPush.getText().toString()));
        // The push recipient must equal the token kept in the Firebase messaging shared
        // preferences.
        assertEquals(screen.getSharedPreferences("com.google.firebase.messaging", 0).getString("token", null), channel("2").get("recipient").getAsString());

        // No number typed: nothing is connected
        row(screen, "Phone").btnSMS.performClick();
        answer("");
        // The empty answer changed nothing, so the SMS button still opens the number dialog.
        row(screen, "Phone").btnSMS.performClick();
        answer("+7 900 000");
        until("sms connected", () -> "SMS:+7 900 000".equals(row(screen, "Phone").lblSMS.getText().toString()));
        assertEquals("+7 900 000", channel("0").get("recipient").getAsString());

        // A second click on push with push connected drops that channel. The SMS channel stays, as
        // the checks below show.
        row(screen, "Phone").btnPush.performClick();
        until("push dropped", () -> "Push".equals(row(screen, "Phone").lblPush.getText().toString()));
        assertNull(channel("2"));
        assertNotNull(channel("0"));
    }
}
