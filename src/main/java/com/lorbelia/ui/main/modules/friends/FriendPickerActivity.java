/*
 * Hosts a FriendsListFragment in multi-select mode and passes the launching intent's extras to it
 * as arguments. The picked ids go back to the caller as an activity result with RESULT_OK. A
 * single pick is returned under USER_ID and a multi-selection under USER_IDS, and either one
 * finishes the activity. The fragment navigation callbacks do nothing here, and the back action
 * simply finishes the activity.
 */
package com.lorbelia.ui.main.modules.friends;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelia.R;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;

import java.util.ArrayList;

public class FriendPickerActivity
    extends AppCompatActivity
    implements MainFragmentBase.OnFragmentInteractionListener, FriendsListFragment.IFriendPickerListener
{
    public static final String USER_ID = "USER_ID";
    public static final String USER_IDS = "USER_IDS";

    @Override
    public FriendsListFragment.Mode getListMode() {
        // The hosted list is always asked for multi-select mode.
        return FriendsListFragment.Mode.MultiSelect;
    }

    @Override
    public void navigateBack() {
        finish();
    }

    @Override
    public void openFragment(MainFragmentBase fragment, boolean reset) {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_picker);

        // The caller's extras go to the fragment unchanged, so whatever the caller put in the
        // intent configures the list.
        final Intent intent = getIntent();

        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.cnt_root, FriendsListFragment.newInstance(intent.getExtras()))
            .commit();
    }

    @Override
    public void onPicked(String id) {
        // Callers read the single picked id under USER_ID and the selected list under USER_IDS.
        setResult(RESULT_OK, new Intent().putExtra(USER_ID, id));
        finish();
    }

    @Override
    public void onSelected(ArrayList<String> ids) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(USER_IDS, ids));
        finish();
    }
}
