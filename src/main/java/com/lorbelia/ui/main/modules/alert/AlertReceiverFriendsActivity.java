/*
 * Runs in two server steps that must happen in order. onCreate checks the login and fetches this
 * device's alert handle; only a non-null handle leads to showPicker, so mHandle is set before the
 * picker can call onSelected, which builds the update from it. The activity also hosts the friends
 * list fragment: it swaps pages in cnt_root, maps back and up navigation onto its own back
 * handling, and closes itself after a saved selection, a single pick or a missing handle. Every
 * callback returns early once the activity is finishing, so no toast follows a close.
 */
package com.lorbelia.ui.main.modules.alert;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick the friends who receive this device's alerts. The current receivers come
 * from the alert handle and are preselected; the chosen list is written back to the handle.
 */
public class AlertReceiverFriendsActivity extends AppCompatActivity
        implements MainFragmentBase.OnFragmentInteractionListener, FriendsListFragment.IFriendPickerListener {
    private static final String sTAG = "AlertReceiverFriends";

    private AlertAPI mAPI;
    private AlertHandle mHandle;

    /**
     * Shows as a long toast whatever Logger.e returns after logging the failed response.
     */
    private <T> void showRequestError(Response<T> response) {
        Toast.makeText(this, Logger.e(sTAG, response), Toast.LENGTH_LONG).show();
    }

    private <T> void showRequestException(Call<T> call, Throwable throwable) {
        Logger.e(this, call, throwable);
        Toast.makeText(this, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * The current receivers go in under "USER_IDS" for the list to start from; replace keeps a
     * single page in cnt_root.
     */
    private void showPicker() {
        Bundle args = new Bundle();
        args.putStringArrayList("USER_IDS", mHandle.getReceivers());
        args.putInt(FriendsListFragment.TITLE_RES_ID, R.string.lbl_pick_alert_receivers);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cnt_root, FriendsListFragment.newInstance(args))
                .commit();
    }

    /**
     * Looks up the handle the same way the alert pages do. Without one there is nobody to choose
     * receivers for, so the screen closes.
     */
    protected void fetchHandle(String login) {
        // The request is asynchronous; its callbacks run after onCreate has returned, so the
        // screen shows only the layout until the handle arrives.
        mAPI.getAlert(AlertService.createAlertID(login), Constants.ALERT_APPLICATION).enqueue(new Callback<AlertHandle>() {
            @Override
            public void onFailure(Call<AlertHandle> call, Throwable throwable) {
                if (isFinishing()) return;
                showRequestException(call, throwable);
            }

            @Override
            public void onResponse(Call<AlertHandle> call, Response<AlertHandle> response) {
                if (isFinishing()) return;
                if (!response.isSuccessful()) {
                    showRequestError(response);
                    return;
                }
                // A successful answer with no body means no handle exists for this login.
                mHandle = response.body();
                if (mHandle == null) {
                    Toast.makeText(AlertReceiverFriendsActivity.this, R.string.msg_alert_not_enabled, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                showPicker();
            }
        });
    }

    @Override
    public FriendsListFragment.Mode getListMode() {
        return FriendsListFragment.Mode.MultiSelect;
    }

    @Override
    public void navigateBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_picker);

        APIFactory api = App.get().getAPIFactory();
        // Leaving here means mAPI stays null and no request is made.
        if (!api.isLoggedIn()) {
            Toast.makeText(this, R.string.msg_login_required, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // mAPI has to be set before fetchHandle, which uses it at once, and onSelected reuses it.
        mAPI = api.create(AlertAPI.class, Constants.getAlertApi());
        fetchHandle(api.getLogin());
    }

    @Override
    public void onPicked(String userId) {
        // A single pick closes the screen without changing the receivers.
        finish();
    }

    @Override
    public void onSelected(ArrayList<String> userIds) {
        // Only the identifying fields and the receivers are sent, so nothing else on the handle
        // changes.
        AlertHandleState state = new AlertHandleState(mHandle, false);
        // The picked list replaces the receivers as a whole, so a friend left unticked is removed.
        state.setReceivers(userIds);
        mAPI.updateAlert(state).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                if (isFinishing()) return;
                showRequestException(call, throwable);
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (isFinishing()) return;
                // On error the screen stays open so the user can retry.
                if (response.isSuccessful()) {
                    finish();
                } else {
                    showRequestError(response);
                }
            }
        });
    }

    @Override
    public void openFragment(MainFragmentBase fragment, boolean withAnimation) {
        // withAnimation is ignored and no back-stack entry is added, so back from this page closes
        // the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cnt_root, fragment)
                .commit();
    }

    @Override
    public void pushFragment(MainFragmentBase fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cnt_root, fragment);
        // Without a tag the page is not added to the back stack, so back goes past it.
        if (tag != null) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void showUp(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back: it pops a pushed page or, with none left, finishes the activity.
        onBackPressed();
        return true;
    }
}
