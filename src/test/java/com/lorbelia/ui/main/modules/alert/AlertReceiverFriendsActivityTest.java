package com.lorbelia.ui.main.modules.alert;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.ui.main.modules.alert.fragments.AlertCheckFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertTriggerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AlertReceiverFriendsActivityTest {
    @Test
    public void pickedFriendsBecomeTheHandlesReceivers() throws Exception {
        String me = signedIn("Kira");
        String anna = Sessions.newAccount("Anna");
        String egor = Sessions.newAccount("Egor");
        befriend(me, anna);
        befriend(me, egor);
        registerHandle(true);
        hostService();
        FragmentActivity main = openPage(AlertCheckFragment.class);
        awaitPage(main, AlertTriggerFragment.class);
        System.out.println("TEXTS " + Screens.visibleTexts(main));

        main.findViewById(R.id.lbl_alert_receivers).performClick();
        Activity picker = Screens.follow(main);
        ListView list = picker.findViewById(R.id.list);
        await("two friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        System.out.println("CHILDREN " + list.getChildCount() + " " + Screens.visibleTexts(picker));
        for (int i = 0; i < list.getChildCount(); i++)
            ((CheckBox) list.getChildAt(i).findViewById(R.id.cb_enabled)).performClick();
        picker.findViewById(R.id.fab).performClick();
        await("saved", picker::isFinishing);

        String receivers = alertApi().getAlert(AlertService.createAlertID(me), Constants.ALERT_APPLICATION).execute().body().receivers;
        System.out.println("RECEIVERS " + receivers);
    }
}
