/*
 * Tests the screen for choosing which friends receive the user's alerts. Opened from the trigger
 * page's receivers label, it saves the ticked friends to this device's alert handle on the server.
 * When the device has no handle, it closes with a message.
 */
package com.lorbelia.ui.main.modules.alert;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.ui.main.modules.alert.fragments.AlertCheckFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertTriggerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(AppTestRunner.class)
public class AlertReceiverFriendsActivityTest {
    @Test
    public void theFriendsPickedFromTheTriggerPageReceiveTheAlerts() throws Exception {
        String me = signedIn("Kira");
        String anna = Sessions.newAccount("Anna");
        String egor = Sessions.newAccount("Egor");
        // befriend leaves its first login signed in, so each myId call here returns the new
        // friend's id, not Kira's.
        befriend(anna, me);
        String annaId = myId();
        befriend(egor, me);
        String egorId = myId();
        Sessions.signIn(me);
        // Kira registers an active handle for this device, and AlertService is hosted so the app's
        // binds and starts reach it.
        registerHandle(true);
        hostService();
        FragmentActivity main = openPage(AlertCheckFragment.class);
        // The check page is opened by route, and the main screen must move on to the trigger page
        // by itself.
        awaitPage(main, AlertTriggerFragment.class);
        await("receivers label", () -> text(main, R.id.lbl_alert_receivers).equals(main.getString(R.string.lbl_pick_alert_receivers)));

        main.findViewById(R.id.lbl_alert_receivers).performClick();
        Activity picker = Screens.follow(main);
        // The picker appears once the handle is loaded.
        await("two friends", () -> picker.findViewById(R.id.list) != null
                && ((ListView) picker.findViewById(R.id.list)).getChildCount() == 2);
        ListView list = picker.findViewById(R.id.list);
        for (int i = 0; i < 2; i++)
            list.getChildAt(i).findViewById(R.id.cb_enabled).performClick();
        picker.findViewById(R.id.fab).performClick();

        await("saved", picker::isFinishing);
        // Sets make the comparison independent of the receivers' order.
        assertEquals(new HashSet<>(Arrays.asList(annaId, egorId)), new HashSet<>(myHandle().getReceivers()));
        // A fresh main screen reads the saved handle back and shows how many receivers it has.
        FragmentActivity again = openPage(AlertTriggerFragment.class);
        await("count", () -> text(again, R.id.lbl_alert_receivers).equals("Alert receivers: 2"));
    }

    @Test
    public void withoutAHandleThereIsNobodyToChooseFor() {
        signedIn("Luka");

        // Luka has no registered handle, so the picker must close itself with the not-enabled
        // message.
        Activity picker = Robolectric.buildActivity(AlertReceiverFriendsActivity.class).setup().get();

        await("closed", picker::isFinishing);
        assertEquals(picker.getString(R.string.msg_alert_not_enabled), ShadowToast.getTextOfLatestToast());
    }
}
