/*
 * Hosts one page fragment at a time in the fragment container beneath a toolbar and a navigation
 * drawer whose header shows the signed-in account. A page is chosen from a drawer item, from a
 * routing bundle in the launching or a later intent, or from the stored name of the last page
 * seen, with the security object list as the fallback. openFragment and pushFragment both record
 * the page as current and store its class name; onBackStackChanged keeps the current page and the
 * up arrow in step with the back stack. Back presses go in turn to the drawer, the page, the back
 * stack and finally a two-press exit that logs out. The avatar is loaded by Picasso with the
 * activity itself as the Target, and the header is rebuilt when the bitmap arrives.
 */
package com.lorbelia.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.file.Constants;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.login.LoginActivity;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.model.MainActivityStoredData;
import com.lorbelia.ui.main.modules.alert.fragments.AlertCheckFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertEnablerFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertHandleListFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertMapFragment;
import com.lorbelia.ui.main.modules.alert.fragments.AlertTriggerFragment;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;
import com.lorbelia.ui.main.modules.geo.fragments.GeoFragment;
import com.lorbelia.ui.main.modules.groups.fragments.GroupsFragment;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;
import com.lorbelia.ui.main.modules.news.NewsFragment;
import com.lorbelia.ui.main.modules.notifications.fragments.NotificationsHistoryFragment;
import com.lorbelia.ui.main.modules.security.fragments.DashboardFragment;
import com.lorbelia.ui.main.modules.security.fragments.SecurityObjectFragment;
import com.lorbelia.ui.main.modules.security.fragments.SecurityObjectListFragment;
import com.lorbelia.ui.profile.ProfileActivity;
import com.lorbelia.ui.settings.SettingsActivity;
import com.lorbelia.utility.PreferencesPermissions;
import com.lorbelia.utility.UI;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import com.google.common.base.Strings;

public class MainActivity extends AppCompatActivity implements MainFragmentBase.OnFragmentInteractionListener,
        Target, FragmentManager.OnBackStackChangedListener {

    /**
     * Window in milliseconds within which a second back press on the root page exits.
     */
    private static final int TIME_INTERVAL = 2000; // 2 seconds
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mBackPressed;
    /**
     * Page that onBackPressed asks to handle back first; set by openFragment, pushFragment and
     * onBackStackChanged.
     */
    private MainFragmentBase mCurrentFragment;
    /**
     * Created in onCreate before any page is opened, because openFragment and pushFragment write
     * the last seen class name into it.
     */
    private MainActivityStoredData mStoredData;
    /**
     * Key in the routing bundle whose value is a fully qualified fragment class name, matched
     * against getName() in openFragmentByName.
     */
    public static final String sFragmentClassExtra = "com.lorbelia.FragmentClassExtra";


    /**
     * Downloaded avatar; null until a Picasso load succeeds, after which updateDrawerProfile uses
     * it instead of loading again.
     */
    private Bitmap mProfileImage;

    private AccountHeader mHeader;
    private Drawer mDrawer;


    /**
     * The toolbar must become the support action bar first, because setTitle and showUp read
     * getSupportActionBar; the header must exist before updateDrawerProfile clears and refills it.
     */
    private void createDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mHeader = (new AccountHeaderBuilder()).withActivity(this)
                .withCompactStyle(true)
                .withSelectionListEnabledForSingleProfile(false)
                .withProfileImagesClickable(true)
                .withTextColorRes(android.R.color.white)
                .withHeaderBackground(R.color.colorPrimary)
                .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {

                    @Override
                    public boolean onProfileImageClick(View view, IProfile profile, boolean current) {
                        // Clicking the avatar opens the profile screen, and returning true
                        // consumes the click.
                        showProfile();
                        return true;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, IProfile profile, boolean current) {
                        return false;
                    }
                }).build();


        // Update header's profile data
        updateDrawerProfile();

        // The drawer toggle enabled here is the one showUp later switches between the drawer icon
        // and the up arrow.
        mDrawer = (new DrawerBuilder())
                .withActivity(this)
                .withAccountHeader(mHeader)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withToolbar(toolbar)
                .withOnDrawerNavigationListener((View v) -> {
                    onBackPressed();
                    return true; // event is handled
                })
                .withOnDrawerItemClickListener((View parent, int pos, IDrawerItem item) -> {

                    // Handle clicks
                    onDrawerSelect(item.getIdentifier());
                    // True if we consumed the event, false if not
                    return false;
                }).build();

        // Identifiers are R.id values so that onDrawerSelect can compare the clicked item's long
        // identifier against them.
        mDrawer.addItems(new PrimaryDrawerItem().withIcon(R.drawable.ic_dashboard).withName(R.string.page_dashboard).withIdentifier(R.id.drawerDashboard)
                , new PrimaryDrawerItem().withIcon(R.drawable.ic_security).withName(R.string.page_security).withIdentifier(R.id.drawerSecurity)
                , new PrimaryDrawerItem().withIcon(R.drawable.ic_push).withName(R.string.page_notifications).withIdentifier(R.id.drawerNotifications)
        );

        // The alert entry is followed by two level-2 sub-items for the user's alert objects and
        // alerts.
        mDrawer.addItems(new PrimaryDrawerItem().withIcon(R.drawable.ic_alert).withName(R.string.page_alert).withIdentifier(R.id.drawerAlert),
                new SecondaryDrawerItem().withName(R.string.page_my_alert_objects).withLevel(2).withIdentifier(R.id.drawerMyAlertObjects),
                new SecondaryDrawerItem().withName(R.string.page_my_alerts).withLevel(2).withIdentifier(R.id.drawerMyAlerts)
        );

        mDrawer.addItems(new PrimaryDrawerItem().withIcon(R.drawable.ic_kids_24dp).withName(R.string.page_kids).withIdentifier(R.id.drawerKids));

        mDrawer.addItems(new PrimaryDrawerItem().withIcon(R.drawable.ic_groups_24dp).withName(R.string.page_groups).withIdentifier(R.id.drawerGroups));

        mDrawer.addItems(new PrimaryDrawerItem().withIcon(R.drawable.ic_news_24dp).withName(R.string.page_news).withIdentifier(R.id.drawerNews));

        mDrawer.addItems(new PrimaryDrawerItem().withIcon(R.drawable.ic_friends_24dp).withName(R.string.page_friends).withIdentifier(R.id.drawerFriends));

        // The settings footer opens a separate activity, so it is not selectable and the highlight
        // stays on the current page.
        mDrawer.addStickyFooterItem(new PrimaryDrawerItem().withName(R.string.action_settings).withIcon(R.drawable.ic_settings).withSelectable(false).withIdentifier(R.id.drawerSettings));

        // Replaces the navigation listener given to the builder: with an empty back stack it
        // returns false so the toggle's normal handling applies; otherwise it routes the tap to
        // onBackPressed.
        mDrawer.setOnDrawerNavigationListener((View v) -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                return false;
            onBackPressed();
            return true;
        });

        // The app starts on a root page, so the drawer icon is shown rather than the up arrow.
        showUp(false);
    }

    /**
     * The routing bundle is looked up under the launcher's key, and the whole bundle is passed on
     * so SecurityObjectFragment can read its arguments from it; returns false when there is no
     * bundle or the name is not recognised.
     */
    private boolean handleRoutingIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra(LauncherActivity.sRoutingData);
        if (bundle == null) {
            return false;
        }
        return openFragmentByName(bundle.getString(sFragmentClassExtra), bundle);
    }

    /**
     * Maps a drawer identifier to a new page, which opens with animation and with the back stack
     * cleared; settings starts an activity instead and leaves the page alone, and unknown
     * identifiers do nothing.
     */
    private void onDrawerSelect(long id) {
        MainFragmentBase fragment = null;
        if (R.id.drawerDashboard == id) {
            fragment = DashboardFragment.newInstance();
        } else if (R.id.drawerSecurity == id) {
            fragment = SecurityObjectListFragment.newInstance();
        } else if (R.id.drawerGeo == id) {
            fragment = GeoFragment.newInstance();
        } else if (R.id.drawerSettings == id) {
            startActivity(new Intent(this, SettingsActivity.class));
            return;
        } else if (R.id.drawerAlert == id) {
            // This entry closes the drawer itself before the alert check page opens.
            mDrawer.closeDrawer();
            fragment = AlertCheckFragment.newInstance();
        } else if (R.id.drawerMyAlertObjects == id) {
            fragment = AlertHandleListFragment.newInstance();
        } else if (R.id.drawerMyAlerts == id) {
            fragment = AlertMapFragment.newInstance();
        } else if (R.id.drawerNews == id) {
            fragment = NewsFragment.newInstance();
        } else if (R.id.drawerFriends == id) {
            fragment = FriendsListFragment.newInstance(null);
        } else if (R.id.drawerKids == id) {
            fragment = KidsFragment.newInstance();
        } else if (R.id.drawerNotifications == id) {
            fragment = NotificationsHistoryFragment.newInstance();
        } else if (R.id.drawerGroups == id) {
            fragment = GroupsFragment.newInstance(null);
        } else {
            return;
        }
        openFragment(fragment, true);
    }

    /**
     * Opens a page from its class name without animation, returning false for a null or empty name
     * or one not listed. DashboardFragment, AlertHandleListFragment and
     * NotificationsHistoryFragment are not listed, so a stored name of one of them makes onCreate
     * fall back to the list. AlertEnablerFragment maps to AlertCheckFragment.
     */
    private boolean openFragmentByName(String fragmentName, Bundle bundle) {
        if (Strings.isNullOrEmpty(fragmentName)) {
            return false;
        }
        MainFragmentBase fragment;
        if (SecurityObjectFragment.class.getName().equals(fragmentName)) {
            // SO details is used as routing data only
            if (bundle != null) {
                // With a null bundle, as in the restore path of onCreate, a stored
                // SecurityObjectFragment name opens the list rather than a detail page.
                fragment = SecurityObjectFragment.newInstance(bundle);
            } else {
                // or we open SO list instead
                fragment = SecurityObjectListFragment.newInstance();
            }
        } else if (SecurityObjectListFragment.class.getName().equals(fragmentName)) {
            fragment = SecurityObjectListFragment.newInstance();
        } else if (AlertCheckFragment.class.getName().equals(fragmentName)
                || AlertEnablerFragment.class.getName().equals(fragmentName)) {
            fragment = AlertCheckFragment.newInstance();
        } else if (AlertTriggerFragment.class.getName().equals(fragmentName)) {
            fragment = AlertTriggerFragment.newInstance();
        } else if (AlertMapFragment.class.getName().equals(fragmentName)) {
            fragment = AlertMapFragment.newInstance();
        } else if (GeoFragment.class.getName().equals(fragmentName)) {
            fragment = GeoFragment.newInstance();
        } else if (KidsFragment.class.getName().equals(fragmentName)) {
            fragment = KidsFragment.newInstance();
        } else if (FriendsListFragment.class.getName().equals(fragmentName)) {
            fragment = FriendsListFragment.newInstance(null);
        } else if (NewsFragment.class.getName().equals(fragmentName)) {
            fragment = NewsFragment.newInstance();
        } else if (GroupsFragment.class.getName().equals(fragmentName)) {
            fragment = GroupsFragment.newInstance(null);
        } else {
            return false;
        }
        openFragment(fragment, false);
        return true;
    }

    /**
     * Both setTitle overloads write to the toolbar's action bar and silently do nothing when there
     * is none.
     */
    @Override
    public void setTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(titleId);
    }

    @Override
    public void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(title);
    }

    private void showProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * Clears the header every time, so repeated calls never stack profiles; with no account the
     * header stays empty.
     */
    private void updateDrawerProfile() {
        // Rebuild the header's profile from the current account
        mHeader.clear();

        // add account if any
        Account account = App.get().getAccount();
        if (account == null) {
            return;
        }

        ProfileDrawerItem profile = new ProfileDrawerItem();
        String name = UI.formatName(account.getFirstName(), account.getLastName());
        profile.withName(name);
        profile.withEmail(account.getLogin());

        String avatarId = account.getAvatarId();
        if (!Strings.isNullOrEmpty(avatarId)) {
            if (mProfileImage != null) {
                // get image from previously downloaded
                profile.withIcon(mProfileImage);
            } else {
                // get (again) image from URL
                String imagePath = Constants.getFileURL(avatarId);
                // The first call starts the download; onBitmapLoaded caches the bitmap and calls
                // this method again, which then takes the cached branch, so one successful load
                // needs one rebuild.
                Picasso.get().load(imagePath).into(this);
            }
        }

        mHeader.addProfiles(profile);
    }

    //region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the drawer must exist before showUp runs, the stored data before any page
        // opens, and the back stack listener before the first commit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        createDrawer();
        PreferencesPermissions.updatePreferences(this);

        // Navigate to last seen page or default (SO list)
        mStoredData = new MainActivityStoredData(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A routing intent takes priority; only without one is the last seen page restored,
            // and only if that fails is the security object list opened.
            boolean routed = handleRoutingIntent(intent);
            if (routed) {
                return;
            }
        }

        // Fragment restore
        if (openFragmentByName(mStoredData.getLastSeenFragment(), null)) {
            return;
        }
        openFragment(SecurityObjectListFragment.newInstance(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The result is ignored, so an intent without routing data or with an unknown name leaves
        // the current page as it is.
        super.onNewIntent(intent);

        // In case new intent should be handled
        handleRoutingIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button navigates up to the parent activity using NavUtils; other items go to
        // the default handling.
        if (android.R.id.home == item.getItemId()) {
            androidx.core.app.NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The session is checked on every resume; a missing API factory counts as logged out.
        APIFactory apiFactory = App.get().getAPIFactory();
        if (apiFactory == null || !apiFactory.isLoggedIn()) {
            showSessionEnded();
        }
    }

    /**
     * Session ended: offer to log in again or keep working offline
     */
    public void showSessionEnded() {
        // Logging in finishes this activity and starts the login screen; working offline just
        // dismisses the dialog and keeps the current page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_login_required);
        builder.setIcon(R.drawable.ic_event_warning);
        builder.setMessage(R.string.msg_session_ended);
        builder.setPositiveButton(R.string.prompt_login, (dialog, which) -> {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        });
        builder.setNegativeButton(R.string.action_work_offline, null);
        builder.show();
    }

    //endregion

    //region Navigation callbacks
    @Override
    public void navigateBack() {
        onBackPressed();
    }
    //endregion

    //region Open Fragment
    @Override
    public void openFragment(MainFragmentBase newFragment, boolean withAnimation) {
        // The class name is stored before the transaction, so the page is remembered for the next
        // launch even if the user never interacts with it.
        mCurrentFragment = newFragment;
        mStoredData.setLastSeenFragment(newFragment.getClass().getName());
        FragmentManager fm = getSupportFragmentManager();
        // clear everything
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction transaction = fm.beginTransaction();
        // Animations apply only to operations added after them.
        if (withAnimation) {
            transaction.setCustomAnimations(R.anim.pull_in_right, android.R.anim.fade_out);
        }
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.commit();
    }

    @Override
    public void pushFragment(MainFragmentBase newFragment, String tag) {
        // Same bookkeeping as openFragment. A page with a tag goes on top of the back stack, so back
        // returns to the page that pushed it; one without a tag replaces everything as openFragment does.
        mCurrentFragment = newFragment;
        mStoredData.setLastSeenFragment(newFragment.getClass().getName());
        FragmentManager fm = getSupportFragmentManager();
        // clear everything
        if (tag == null)
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction transaction = fm.beginTransaction();
        // The four animations are enter, exit, pop enter and pop exit, so popping a pushed page
        // plays the slide in reverse.
        transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
        transaction.replace(R.id.fragment_container, newFragment);

        if (tag != null) {
            // The tag becomes the back stack entry's name; adding the entry fires
            // onBackStackChanged, which shows the up arrow.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    //endregion

    //region Drawer and UP buttons
    @Override
    public void showUp(boolean withUpButton) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        // The toggle's drawer icon and the action bar's home-as-up arrow are switched in opposite
        // directions so exactly one of them shows.
        ActionBarDrawerToggle drawerToggle = mDrawer.getActionBarDrawerToggle();
        if (withUpButton) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // close side menu if is opened
        if (mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
            return;
        }

        // let the fragment handle back press
        if (mCurrentFragment != null && mCurrentFragment.goBack()) {
            return;
        }

        // A pushed page is popped by the default handling, which then triggers onBackStackChanged.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
            return;
        }

        // On a root page, with the toast first shown at 10000 ms, a press at 11500 ms is within
        // 12000 and logs out and finishes; a press at 12500 ms shows the toast again and resets
        // the time.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            // logout & finish
            APIFactory apiFactory = App.get().getAPIFactory();
            if (apiFactory != null) {
                apiFactory.logout();
            }
            finish();
            return;
        }
        // back was pressed. show message
        mBackPressed = System.currentTimeMillis();
        Toast.makeText(getBaseContext(), R.string.msg_tap_to_exit, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackStackChanged() {
        // Any entry on the back stack means a pushed page is showing, so the up arrow replaces the
        // drawer icon.
        boolean canBack = (getSupportFragmentManager().getBackStackEntryCount() > 0);
        showUp(canBack);
        // After a pop, back presses go to the page now shown, not the one that was popped.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (shown instanceof MainFragmentBase)
            mCurrentFragment = (MainFragmentBase) shown;
    }
    //endregion

    //region Profile
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Caching the bitmap before the rebuild makes updateDrawerProfile attach it rather than
        // start another download.
        mProfileImage = bitmap;
        updateDrawerProfile();
    }

    /**
     * A failed load leaves mProfileImage null, so the next call to updateDrawerProfile tries the
     * download again.
     */
    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
    //endregion
}
