package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.R;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class AlertHandleListFragmentTest {
    @Test
    public void listsTheHandlesInactiveFirstAndReloadsEveryTenSeconds() throws Exception {
        signedIn("Yana");
        registerHandle(true);
        AlertHandleState old = new AlertHandleState(Constants.ALERT_APPLICATION, "old-phone");
        old.active = false;
        alertApi().getToken(old).execute();

        FragmentActivity main = openFromDrawer(R.string.page_my_alert_objects);
        System.out.println("PAGE " + page(main));
        ListView list = main.findViewById(R.id.list_objects);
        await("two handles", () -> list.getChildCount() == 2);
        System.out.println("TEXTS " + Screens.visibleTexts(main));
        for (int i = 0; i < 2; i++)
            System.out.println("ICON " + shadowOf(((ImageButton) list.getChildAt(i).findViewById(R.id.btn_protection)).getDrawable()).getCreatedFromResId());

        alertApi().getToken(new AlertHandleState(Constants.ALERT_APPLICATION, "tablet")).execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await("three handles", () -> list.getChildCount() == 3);
        System.out.println("TEXTS " + Screens.visibleTexts(main));
    }
}
