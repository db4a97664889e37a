/*
 * Checks the list of the user's alert handles. Each row is reduced to "name | details | icon
 * resource id" so the order and state of every handle can be compared as plain strings. Handles
 * for other devices are registered straight through the alert API. The user's own handle gets a
 * raised alarm. The test then advances the main looper by ten seconds to show that the list
 * reloads and picks up a handle registered after it opened.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class AlertHandleListFragmentTest {
    private static String row(ListView list, int i) {
        View row = list.getChildAt(i);
        ImageButton state = row.findViewById(R.id.btn_protection);
        return ((TextView) row.findViewById(R.id.lbl_name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.lbl_details)).getText() + " | "
                + shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    private static void register(String device, boolean active) throws Exception {
        // The handle for another device is created by asking the alert API for a token with the
        // given active flag.
        AlertHandleState state = new AlertHandleState(Constants.ALERT_APPLICATION, device);
        state.active = active;
        alertApi().getToken(state).execute();
        Thread.sleep(5);
    }

    @Test
    public void listsTheHandlesWithTheirStateInactiveFirstAndReloadsEveryTenSeconds() throws Exception {
        signedIn("Yana");
        // Registers this device's handle as active and raises an alarm on it with an empty reason
        // at coordinates 1, 2, so its row should show the alert icon.
        raise(phone(registerHandle(true)), "", 1, 2);
        register("old-phone", false);
        register("watch", true);

        FragmentActivity main = openFromDrawer(R.string.page_my_alert_objects);

        ListView list = main.findViewById(R.id.list_objects);
        await("three handles", () -> list.getChildCount() == 3);
        // Expected order: the inactive handle first with the out-of-service icon, then the active
        // "watch", then this device with its raised alarm last.
        assertEquals("old-phone | control.example | " + R.drawable.ic_protection_oos, row(list, 0));
        assertEquals("watch | control.example | " + R.drawable.ic_protection_on, row(list, 1));
        assertEquals(myDevice() + " | control.example | " + R.drawable.ic_protection_alert, row(list, 2));

        register("tablet", true);
        // Moving the main looper's clock ten seconds ahead fires the periodic reload without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await("four handles", () -> list.getChildCount() == 4);
        // The newly active "tablet" takes row 1, between the inactive handle and "watch".
        assertTrue(row(list, 1).startsWith("tablet | "));
    }
}
