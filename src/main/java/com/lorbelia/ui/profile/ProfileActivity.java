/*
 * Hosts the profile screens as fragments swapped in one container, starting with FragmentProfile.
 * Fragments reach the activity through OnFragmentInteractionListener to read the account, push
 * another screen, go back, set the title, show the Up arrow and toggle the progress overlay. Each
 * back stack change updates the Up arrow and calls onShow on the fragment then in the container.
 * The toolbar's Up arrow is routed to onBackPressed, so it behaves like the system Back key and
 * pops a pushed screen.
 */
package com.lorbelia.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.profile.fragments.FragmentProfile;
import com.lorbelia.ui.profile.fragments.ProfileFragmentBase;

public class ProfileActivity extends AppCompatActivity implements
        ProfileFragmentBase.OnFragmentInteractionListener, FragmentManager.OnBackStackChangedListener {

    private static final String ID_EXTRA = "PROFILE_ID";
    private View mProgressView;
    private Account mAccount;

    /**
     * Static helper method to display the profile activity
     */
    static public void displayProfile(Context context, String profileId) {
        Intent intent = new Intent(context, ProfileActivity.class);

        // A null id leaves the intent with no extra at all.
        if (profileId != null) {
            intent.putExtra(ID_EXTRA, profileId);
        }

        context.startActivity(intent);
    }

    private void setAccount(Account account) {
        mAccount = account;
    }

    @Override
    public Account getAccount() {
        // Falls back to the App-wide account while no account has been set on this activity.
        return (mAccount != null) ? mAccount : App.get().getAccount();
    }

    /**
     * Every profile shown here is treated as the user's own.
     */
    public boolean isSelfProfile() {
        return true;
    }

    @Override
    public void navigateBack() {
        FragmentManager manager = getSupportFragmentManager();

        // Pops synchronously, so onBackStackChanged has already run when this returns; with an
        // empty stack it does nothing.
        manager.popBackStackImmediate();
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager manager = getSupportFragmentManager();

        // The Up arrow shows only while a pushed screen is on the stack: after pushFragment the
        // count is 1 and it shows, after popping the count is 0 and it hides.
        showUp(0 != manager.getBackStackEntryCount());

        Fragment fragment = manager.findFragmentById(R.id.fragment_container);

        // Only profile fragments get onShow; other fragment types are ignored.
        if (fragment instanceof ProfileFragmentBase) {
            ((ProfileFragmentBase) fragment).onShow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        mProgressView = findViewById(R.id.shield);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        FragmentManager manager = getSupportFragmentManager();

        // Registered on every creation, including recreation, so restored back stacks keep
        // updating the Up arrow.
        manager.addOnBackStackChangedListener(this);

        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            // The first screen is not added to the back stack, so it is the root that popping
            // returns to, and Back with an empty stack leaves the activity.
            manager.beginTransaction().
                    replace(R.id.fragment_container, new FragmentProfile()).
                    commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (android.R.id.home == id) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void pushFragment(Fragment view) {
        // The class name becomes the back stack entry name.
        String viewName = view.getClass().getName();

        // The asynchronous pop is queued ahead of the commit below, so the stack is emptied first
        // and never holds more than one pushed screen; the four animations are for entering,
        // leaving, and their reverse when popped.
        FragmentManager manager = getSupportFragmentManager();

        // first clean the backstack
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // add the view
        manager.beginTransaction().
                setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right).
                replace(R.id.fragment_container, view).
                addToBackStack(viewName).
                commit();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    public void showProgress(final boolean show) {
        // GONE rather than INVISIBLE, so the hidden shield takes no layout space.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showUp(boolean show) {
        // Null when no action bar is set; onCreate installs the toolbar as one, so this normally
        // succeeds.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }
}
