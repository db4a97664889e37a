/*
 * Drives the main screen under Robolectric as a user does: the drawer header with the account and
 * its avatar, each drawer item and the page it opens, pages named by routing intents and
 * remembered across starts, the dialog shown without a session, and the back button's three steps.
 * Each test signs in its own new account first, except the one that checks the missing session.
 */
package com.lorbelia.ui.main;

import static com.lorbelia.ui.main.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.*;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorbelia.*;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.file.FileAPI;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.testing.*;
import com.lorbelia.ui.login.LoginActivity;
import com.lorbelia.ui.main.modules.alert.fragments.*;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;
import com.lorbelia.ui.main.modules.groups.fragments.GroupsFragment;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;
import com.lorbelia.ui.main.modules.news.NewsFragment;
import com.lorbelia.ui.main.modules.notifications.fragments.NotificationsHistoryFragment;
import com.lorbelia.ui.main.modules.security.fragments.*;
import com.lorbelia.ui.profile.ProfileActivity;
import com.lorbelia.ui.settings.SettingsActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;

import okhttp3.*;

/**
 * A screen tall enough for the whole drawer list.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MainActivityTest {
    /**
     * Wraps the page's class name in the bundle the main screen reads from the "RoutingData"
     * extra; the name need not be a real page, as routedPageOpensAndTheLastPageComesBack shows.
     */
    private static Intent route(String fragmentClass) {
        Bundle routing = new Bundle();
        routing.putString(MainActivity.sFragmentClassExtra, fragmentClass);
        return new Intent().putExtra("RoutingData", routing);
    }

    /** Uploads a blue picture and makes it the avatar of the signed-in account. */
    private static void setBlueAvatar() throws Exception {
        // An 8×8 image filled with blue, so after lossless PNG encoding any pixel, such as the
        // centre (4, 4) checked later, is blue.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        APIFactory api = App.get().getAPIFactory();
        // The file API answers with the stored file's name, and that name is used as the avatar id
        // in the account update.
        String id = api.create(FileAPI.class, com.lorbelia.api.file.Constants.getFileAPI())
                .upload(MultipartBody.Part.createFormData("file", "me.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())))
                .execute().body().fileName;
        Account change = new Account();
        change.setAvatarId(id);
        api.create(UserAPI.class, com.lorbelia.api.user.Constants.getAPI()).update(change).execute();
    }

    @Test
    public void headerShowsTheAccountAndOpensTheProfile() throws Exception {
        String login = Sessions.newAccount("Nora");
        Sessions.signIn(login);
        // The avatar is set while signed in, and the second sign-in follows it, so the session
        // begins after the account already has the new avatar.
        setBlueAvatar();
        Sessions.signIn(login);
        // What the system does with the provider in Picasso's manifest
        Robolectric.setupContentProvider(PicassoProvider.class);

        Activity main = Screens.launch(null);
        openDrawer(main);

        View root = main.getWindow().getDecorView();
        assertNotNull(findText(root, "Nora Tester"));
        assertNotNull(findText(root, login));
        ImageView avatar = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current);
        // Picasso loads the avatar in the background, so the test waits until the header's image
        // is a bitmap before reading its colour.
        until("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.BLUE, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(4, 4));
        avatar.performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        Sessions.signIn(Sessions.newAccount("Mila"));
        Activity main = Screens.launch(null);

        // Each row pairs a drawer label's string resource with the page class that tapping it must
        // show; the label must also become the screen title.
        Object[][] items = {
                {R.string.page_dashboard, DashboardFragment.class},
                {R.string.page_notifications, NotificationsHistoryFragment.class},
                {R.string.page_my_alert_objects, AlertHandleListFragment.class},
                {R.string.page_my_alerts, AlertMapFragment.class},
                {R.string.page_kids, KidsFragment.class},
                {R.string.page_groups, GroupsFragment.class},
                {R.string.page_news, NewsFragment.class},
                {R.string.page_friends, FriendsListFragment.class},
                {R.string.page_security, SecurityObjectListFragment.class}};
        for (Object[] item : items) {
            String name = main.getString((Integer) item[0]);
            // The drawer is opened again before every tap, and the label names the failing row in
            // the assertion messages.
            openDrawer(main);
            tap(main, name);
            assertEquals(name, item[1], page(main).getClass());
            assertEquals(name, Screens.title(main));
        }
        // The alert item opens the alert section on its first page
        openDrawer(main);
        tap(main, main.getString(R.string.page_alert));
        // Only the package is checked, so any fragment of the alert section passes as its first
        // page.
        assertTrue(page(main).getClass().getPackage().getName().endsWith(".alert.fragments"));
        assertEquals(main.getString(R.string.page_alert), Screens.title(main));

        openDrawer(main);
        // Settings is a separate activity, so the check is on the started intent, not on the
        // fragment container.
        tap(main, main.getString(R.string.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routedPageOpensAndTheLastPageComesBack() {
        Sessions.signIn(Sessions.newAccount("Lev"));

        // The first launch takes its page from the route alone.
        assertEquals(NewsFragment.class, page(Screens.launch(route(NewsFragment.class.getName()))).getClass());
        // The next start restores it, also when the routing names no page the app has
        assertEquals(NewsFragment.class, page(Screens.launch(null)).getClass());
        assertEquals(NewsFragment.class, page(Screens.launch(route("com.lorbelia.NoSuchPage"))).getClass());

        // A route that arrives while the main screen is open (singleTop)
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent hands the route to the activity that is already running, and idling lets it
        // swap the page; the later plain launch shows that this page is remembered too.
        controller.newIntent(route(FriendsListFragment.class.getName()));
        Screens.idle();
        assertEquals(FriendsListFragment.class, page(controller.get()).getClass());
        assertEquals(FriendsListFragment.class, page(Screens.launch(null)).getClass());
    }

    @Test
    public void withoutASessionTheMainScreenOffersToLogIn() {
        // No account is signed in here, so setting up the main screen must show the session-ended
        // dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), controller.get().getString(R.string.msg_session_ended)));
        // The negative button only dismisses the dialog; the screen stays open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(dialog.isShowing());
        assertFalse(controller.get().isFinishing());

        // Pausing and resuming makes the screen show the dialog again, and this time the positive
        // button finishes it and starts the login screen.
        controller.pause().resume();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenAsksAndThenLogsOut() {
        Sessions.signIn(Sessions.newAccount("Boris"));
        Activity main = Screens.launch(null);
        DrawerLayout drawer = openDrawer(main);
        // The toast count taken before the first back press shows that closing the drawer raises
        // no toast.
        int toasts = ShadowToast.shownToastCount();

        main.onBackPressed();
        // computeScroll advances the drawer's slide by one frame on each poll, so it can finish
        // closing.
        until("drawer closed", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With the drawer closed, a back press only warns with a toast and keeps the session.
        main.onBackPressed();
        assertEquals(main.getString(R.string.msg_tap_to_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(App.get().getAPIFactory().isLoggedIn());
        assertFalse(main.isFinishing());

        // The next back press logs the account out and finishes the screen.
        main.onBackPressed();
        assertFalse(App.get().getAPIFactory().isLoggedIn());
        assertTrue(main.isFinishing());
    }
}
