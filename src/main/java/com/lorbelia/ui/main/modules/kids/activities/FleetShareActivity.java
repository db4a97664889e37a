/*
 * Lets the user share one fleet item with friends. It is started through start with the item id as
 * an extra, and it closes at once if that id is absent. On every resume it fetches the item's
 * current shares and then puts a multi-select friend list into cnt_root, passing it the ids of the
 * accounts the item is already shared with. The chosen account ids are sent as one share request
 * that grants View permission, and the activity closes when that request succeeds. Network
 * callbacks do nothing once the activity is finishing, and failures appear as long toasts.
 */
package com.lorbelia.ui.main.modules.kids.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.fleet.Constants;
import com.lorbelia.api.fleet.FleetAPI;
import com.lorbelia.api.fleet.model.FleetItemPermissions;
import com.lorbelia.api.fleet.model.FleetItemSharing;
import com.lorbelia.api.fleet.model.FleetItemSharingData;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class FleetShareActivity extends AppCompatActivity
        implements MainFragmentBase.OnFragmentInteractionListener, FriendsListFragment.IFriendPickerListener {
    /**
     * Intent extra key: start writes the item id under it and onCreate reads it back.
     */
    private static final String FLEET_ITEM_ID = "FLEET_ITEM_ID";

    private FleetAPI mFleetAPI;
    private String mFleetItemId;

    /**
     * Logs the unsuccessful response and shows, as a long toast, the text that Logger.e returns.
     */
    private <T> void showRequestError(Response<T> response) {
        Toast.makeText(this, Logger.e("FleetShareActivity", response), Toast.LENGTH_LONG).show();
    }

    private <T> void showRequestException(Call<T> call, Throwable throwable) {
        Logger.e(this, call, throwable);
        Toast.makeText(this, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Shares from the last successful fetch; fetchItem swaps a null body for an empty list, so
     * showPicker can always iterate it.
     */
    private List<FleetItemSharing> mShares = new ArrayList<>();

    /**
     * Uses replace rather than add, so the fetch on each resume leaves a single friend list in
     * cnt_root instead of stacking them.
     */
    private void showPicker() {
        ArrayList<String> ids = new ArrayList<>();
        for (FleetItemSharing sharing : mShares) {
            ids.add(sharing.sharingWithId);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("USER_IDS", ids);
        args.putInt(FriendsListFragment.TITLE_RES_ID, R.string.title_pick_share_with);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cnt_root, FriendsListFragment.newInstance(args))
                .commit();
    }

    public static void start(Context context, String fleetItemId) {
        context.startActivity(
                new Intent(context, FleetShareActivity.class).putExtra(FLEET_ITEM_ID, fleetItemId));
    }

    protected void fetchItem() {
        // Asynchronous call; on success it stores the shares and opens the picker, and on failure
        // it leaves the previous picker in place.
        mFleetAPI.getSharing(Defines.APPLICATION_ID, mFleetItemId).enqueue(new Callback<List<FleetItemSharing>>() {
            @Override
            public void onFailure(Call<List<FleetItemSharing>> call, Throwable throwable) {
                // Skips UI work, such as toasts and fragment transactions, when the activity is
                // already closing.
                if (isFinishing()) return;
                showRequestException(call, throwable);
            }

            @Override
            public void onResponse(Call<List<FleetItemSharing>> call, Response<List<FleetItemSharing>> response) {
                if (isFinishing()) return;
                if (!response.isSuccessful()) {
                    showRequestError(response);
                } else {
                    mShares = response.body();
                    if (mShares == null)
                        mShares = new ArrayList<>();
                    showPicker();
                }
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

        mFleetAPI = App.get().getAPIFactory().create(FleetAPI.class, Constants.getFleetAPI());

        mFleetItemId = getIntent().getStringExtra(FLEET_ITEM_ID);
        // No item id means nothing can be fetched or shared, so the activity closes; the null
        // check in onResume stops fetchItem from running while it finishes.
        if (mFleetItemId == null) {
            finish();
        }
    }

    @Override
    public void onPicked(String userId) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the picker is rebuilt from a fresh share list
        // each time.
        if (mFleetItemId != null)
            fetchItem();
    }

    @Override
    public void onSelected(ArrayList<String> userIds) {
        FleetItemSharingData data = new FleetItemSharingData();
        data.fleetItemId = mFleetItemId;
        // Every selected account id gets View permission; the request carries all of them together
        // for the one item id.
        for (String id : userIds) {
            data.permissionsByAccountId.put(id, FleetItemPermissions.View);
        }
        mFleetAPI.share(Defines.APPLICATION_ID, data).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                if (isFinishing()) return;
                showRequestException(call, throwable);
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (isFinishing()) return;
                // Closes only on success, so after a failure the picker stays open and the user
                // can try again.
                if (response.isSuccessful()) {
                    finish();
                } else {
                    showRequestError(response);
                }
            }
        });
    }

    /**
     * These host callbacks are left empty here, since this activity only shows the picker.
     */
    @Override
    public void openFragment(MainFragmentBase fragment, boolean addToBackStack) {
    }

    @Override
    public void pushFragment(MainFragmentBase fragment, String title) {
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void showUp(boolean show) {
    }
}
