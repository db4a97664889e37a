/*
 * Multi-select adapter that keeps the chosen user ids in a set, starting from the ids passed in,
 * and reflects that set in each row's checkbox. Checking or unchecking a box adds or removes that
 * row's id. Pressing the floating check button hands a list copy of the set to the picker
 * listener. Row clicks are not used.
 */
package com.lorbelia.ui.main.modules.friends.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorbelia.R;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;
import com.lorbelia.ui.main.modules.friends.model.UserRelation;
import com.lorbelia.utility.UI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FriendsMultiSelectAdapter
    extends FriendsAdapterBase
{
    private FriendsListFragment.IFriendPickerListener mPicker;
    /**
     * Because this is a set, an id passed in twice is held once, and the order handed to the
     * picker is not defined.
     */
    private HashSet<String> mUserIds = new HashSet<>();
    /**
     * The account comes from the checkbox tag set in getView, and a box without an Account tag
     * changes nothing.
     */
    private CompoundButton.OnCheckedChangeListener mCBListener = (compoundButton, isChecked) -> {
        final Account user = UI.getTag(compoundButton, Account.class);

        if (user == null)
            return;

        final String id = user.getId();

        if (isChecked)
            mUserIds.add(id);
        else mUserIds.remove(id);
    };

    private void storeAndClose()
    {
        // A new list is built from the set, so the picker receives a separate list rather than the
        // set itself.
        mPicker.onSelected(new ArrayList<>(mUserIds));
    }

    public FriendsMultiSelectAdapter(FriendsListFragment owner, FriendsListFragment.IFriendPickerListener picker, List<String> selected, FloatingActionButton fab)
    {
        super(owner);

        mPicker = picker;
        mUserIds.addAll(selected);

        fab.setImageResource(R.drawable.ic_check_white_24dp);
        fab.setOnClickListener(v -> storeAndClose());
        fab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handled inline
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final View entry;

        if (convertView != null)
            entry = convertView;
        else entry = mOwner.getLayoutInflater().inflate(R.layout.view_friends_edit_list_entry, parent, false);

        final UserRelation relation = mUsers.get(position);
        final Account user = relation.getUser();

        bindCoreFields(entry, user);

        {
            final CheckBox enabled = entry.findViewById(R.id.cb_enabled);

            // The listener is removed before setChecked so that restoring a recycled box does not
            // fire it and change the set for the user still stored in the old tag.
            enabled.setOnCheckedChangeListener(null);
            enabled.setChecked(mUserIds.contains(user.getId()));
            enabled.setOnCheckedChangeListener(mCBListener);
            enabled.setTag(user);
        }

        return entry;
    }
}
