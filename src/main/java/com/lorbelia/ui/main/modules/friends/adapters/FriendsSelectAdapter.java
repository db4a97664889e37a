package com.lorbelia.ui.main.modules.friends.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorbelia.R;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Single picker: a tap on a row hands that user's id to the listener; the FAB is hidden.
 */
public class FriendsSelectAdapter
    extends FriendsAdapterBase
{
    private FriendsListFragment.IFriendPickerListener mPicker;

    public FriendsSelectAdapter(FriendsListFragment owner, FriendsListFragment.IFriendPickerListener picker, FloatingActionButton fab)
    {
        super(owner);

        mPicker = picker;
        fab.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPicker.onPicked(mUsers.get(position).getUserId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final View entry;

        if (convertView != null)
            entry = convertView;
        else entry = mOwner.getLayoutInflater().inflate(R.layout.view_friends_edit_list_entry, parent, false);

        bindCoreFields(entry, mUsers.get(position).getUser());
        // The row itself is the pick; the checkbox belongs to multi-select.
        entry.findViewById(R.id.cb_enabled).setVisibility(View.GONE);

        return entry;
    }
}
