/*
 * Base class for the friends list adapters. It serves rows from the owner fragment's list of
 * UserRelation objects and fills in the name, phone and avatar views that every row layout shares.
 * The list reference is taken from the owner at construction and read again whenever the adapter
 * is notified of a change, and subclasses read mUsers in getView. For the avatar it prefers a
 * device contact photo, then a server avatar id, then a default icon.
 */
package com.lorbelia.ui.main.modules.friends.adapters;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorbelia.R;
import com.lorbelia.api.file.Constants;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;
import com.lorbelia.ui.main.modules.friends.model.ContactEntry;
import com.lorbelia.ui.main.modules.friends.model.UserRelation;
import com.lorbelia.utility.Contacts;
import com.lorbelia.utility.UI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import com.google.common.base.Strings;

abstract public class FriendsAdapterBase
    extends BaseAdapter
    implements AdapterView.OnItemClickListener
{
    protected FriendsListFragment mOwner;
    /**
     * This is a cached reference that is refreshed only in the two notify methods, so a different
     * list returned by the owner is not seen until one of them is called.
     */
    protected List<UserRelation> mUsers;

    public FriendsAdapterBase(FriendsListFragment owner)
    {
        mOwner = owner;
        mUsers = owner.getUsers();
    }

    protected void bindCoreFields(View entry, Account user)
    {
        final CircleImageView avatar;
        final ContactEntry contact;
        final String avatarId;

        entry.setTag(user);
        UI.setText(entry, R.id.lbl_name, UI.getDisplayName(user, mOwner));
        UI.setText(entry, R.id.lbl_phone, user.getPhone());

        avatar = entry.findViewById(R.id.img);

        contact = mOwner.getContactData(user);

        // Recycled views may still carry the previous entry's contact handler and avatar load
        avatar.setOnClickListener(null);
        Picasso.get().cancelRequest(avatar);

        // A contact with a non-empty photo URI wins and returns early. A contact without a photo
        // still gets the click handler that opens it, then falls through to the server avatar or
        // the default icon.
        if (contact != null)
        {
            avatar.setOnClickListener(v -> Contacts.openContact(v.getContext(), contact.getId()));

            final Uri uri = contact.getPhotoUri();

            if (uri != null && !uri.toString().isEmpty())
            {
                // Re-enabled (here and for the server avatar) because a recycled row may have
                // turned it off for the default icon.
                avatar.setDisableCircularTransformation(false);
                avatar.setImageURI(uri);
                return;
            }
        }

        avatarId = user.getAvatarId();

        if (!Strings.isNullOrEmpty(avatarId))
        {
            // A non-empty avatar id is turned into a file URL and loaded asynchronously by Picasso
            // into the view.
            final String url = Constants.getFileURL(avatarId);

            avatar.setDisableCircularTransformation(false);
            Picasso.get().load(url).into(avatar);
        } else {
            // The default icon is drawn without the circular crop.
            avatar.setDisableCircularTransformation(true);
            avatar.setImageResource(R.drawable.ic_account_circle_24dp);
        }
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // The owner's current list is fetched again before notifying, so the count and the rows
        // match what the owner holds now.
        mUsers = mOwner.getUsers();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mUsers = mOwner.getUsers();
        super.notifyDataSetInvalidated();
    }
}
