/*
 * Robolectric tests for the object list page of the security module. They check that only the
 * signed-in account's objects are listed, each row with its name, address and an icon showing its
 * state. They also check that the list reloads every 10 s, that a row opens its object page, and
 * that a promo web page shows while the account has no objects. All data comes from the shared
 * replacement server.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import static com.lorbelia.ui.main.modules.security.SecurityScreens.dialog;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.launchMain;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.page;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.texts;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class SecurityObjectListFragmentTest {
    private final ReplacementServer mServer = TestServer.get();

    @Test
    public void listsTheObjectsOfTheAccountAndOpensOne() {
        String login = Sessions.newAccount("Olga");
        int dacha = mServer.addSecurityObject(login, "Dacha", "Lake road 1");
        mServer.addSecurityObject(login, "Flat", "Main street 5");
        // An object of another account is added, so a count of 2 below shows the list holds only
        // Olga's objects.
        mServer.addSecurityObject(Sessions.newAccount("Ivan"), "Ivan's shop", "Market 2");
        // An event for Dacha only, so its row gets the alert icon and Flat keeps the plain off
        // icon.
        mServer.addSecurityEvent(dacha, System.currentTimeMillis(), 130, 1, 1);
        Sessions.signIn(login);

        FragmentActivity screen = launchMain(null);
        ListView list = screen.findViewById(R.id.list_objects);
        waitFor("the objects", () -> list.getCount() == 2);

        assertEquals(Arrays.asList("Dacha", "Lake road 1"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Flat", "Main street 5"), texts(list.getChildAt(1)));
        assertEquals(R.drawable.ic_protection_alert, icon(list.getChildAt(0)));
        assertEquals(R.drawable.ic_protection_off, icon(list.getChildAt(1)));
        // With objects present the promo web view stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.webView).getVisibility());

        // The prompt to review the notification settings comes a second later; the list is
        // reloaded every 10 s while shown.
        mServer.addSecurityObject(login, "Garage", "Main street 7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(texts(dialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.msg_review_notification_settings)));
        // The prompt is dismissed before the count is checked, so the list is no longer covered.
        dialog().dismiss();
        waitFor("the new object", () -> list.getCount() == 3);

        // Row 1 is Flat here, so the opened page must show its title and address.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(page(screen) instanceof SecurityObjectFragment);
        waitFor("the object page", () -> "Flat".equals(String.valueOf(Screens.title(screen))));
        assertTrue(Screens.visibleTexts(screen).contains("Main street 5"));
    }

    @Test
    public void showsThePromoPageUntilThereIsAnObject() {
        String login = Sessions.newAccount("Pavel");
        Sessions.signIn(login);

        FragmentActivity screen = launchMain(null);
        WebView promo = screen.findViewById(R.id.webView);
        waitFor("the promo page", () -> promo.getVisibility() == View.VISIBLE);
        // Shadow WebView reports the last URL loaded, so this checks which page the promo shows.
        assertEquals(Defines.PROMO_SECURITY_URL, shadowOf(promo).getLastLoadedUrl());

        mServer.addSecurityObject(login, "Cottage", "Pine lane 3");
        // An object is added while the promo shows; the 10 s reload must swap the promo for the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ListView list = screen.findViewById(R.id.list_objects);
        waitFor("the object", () -> list.getCount() == 1);
        assertEquals(View.GONE, promo.getVisibility());
    }

    private static int icon(View row) {
        // The row's protection button holds the state icon; as in bigIcon, the resource id it was
        // made from is returned.
        ImageButton state = row.findViewById(R.id.btn_protection);
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }
}
