/*
 * Edit-mode adapter for the friends list: each row shows an incoming-request section and an
 * outgoing-request control, both built from the row's UserRelation. Three shared click handlers
 * are created once in the constructor and attached to rows as needed. Each handler finds its
 * target through the tag on the clicked button, which holds an Account or a phone string, so
 * getView must set the tag whenever it attaches a handler. The constructor also turns the floating
 * button into an add button that calls owner.onAddClicked.
 */
package com.lorbelia.ui.main.modules.friends.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorbelia.R;
import com.lorbelia.api.accounts.model.UserAccount;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.api.user.model.ShareRequestResponse;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsListFragment;
import com.lorbelia.ui.main.modules.friends.model.UserRelation;
import com.lorbelia.utility.UI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class FriendsEditAdapter
    extends FriendsAdapterBase
{
    private View.OnClickListener mConfirmHandler;
    private View.OnClickListener mDeleteHandler;
    private View.OnClickListener mSendRequest;

    /**
     * The handlers treat a null result as nothing to act on.
     */
    private Account accountFromTag(View v)
    {
        return UI.getTag(v, Account.class);
    }

    public FriendsEditAdapter(FriendsListFragment owner, FloatingActionButton fab)
    {
        super(owner);

        mConfirmHandler = v -> {
            final Account user = accountFromTag(v);

            if (user == null)
                return;

            final String id = user.getId();
            final ShareRequestResponse rsp = new ShareRequestResponse();
            // Confirm and decline share this handler, and the clicked view's id chooses the list.
            // btn_confirm puts the id into acceptedUserIds, and any other id puts it into
            // declinedUserIds. A response holding that one id is then sent to the owner.
            final List<String> response = (R.id.btn_confirm == v.getId()) ? rsp.acceptedUserIds : rsp.declinedUserIds;

            response.add(id);
            mOwner.updateRequests(rsp);
        };
        mSendRequest = v -> {
            // This tag is a String set in getView, not an Account.
            final String phone = (String)v.getTag();

            mOwner.sendRequest(phone);
        };
        mDeleteHandler = v -> {
            final Account user = accountFromTag(v);

            if (user == null)
                return;

            final String id = user.getId();

            mOwner.deleteRelationship(id);
        };

        fab.setImageResource(R.drawable.ic_add);
        fab.setOnClickListener(v -> owner.onAddClicked());
        fab.setVisibility(View.VISIBLE);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handler set inline.
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final View entry;

        if (convertView != null)
            entry = convertView;
        else entry = mOwner.getLayoutInflater().inflate(R.layout.view_friends_list_edit_entry, parent, false);

        final UserRelation relation = mUsers.get(position);
        final Account user = relation.getUser();

        bindCoreFields(entry, user);

        {
            final UserAccount incoming = relation.incoming;

            // The whole incoming section is hidden when the relation has no incoming request.
            entry.findViewById(R.id.cnt_incoming).setVisibility((incoming != null) ? View.VISIBLE : View.GONE);

            if (incoming != null)
            {
                final View pending = entry.findViewById(R.id.ic_incoming_confirmed);
                final View confirm = entry.findViewById(R.id.btn_confirm);
                final View decline = entry.findViewById(R.id.btn_decline);
                final View delete = entry.findViewById(R.id.btn_delete);

                // A confirmed incoming request shows the confirmed icon and the delete button, and
                // an unconfirmed one shows confirm and decline. Only the visible buttons get a tag
                // and a handler.
                pending.setVisibility(incoming.confirmed ? View.VISIBLE : View.GONE);

                confirm.setVisibility(incoming.confirmed ? View.GONE : View.VISIBLE);
                decline.setVisibility(incoming.confirmed ? View.GONE : View.VISIBLE);
                delete.setVisibility(incoming.confirmed ? View.VISIBLE : View.GONE);

                if (incoming.confirmed)
                {
                    delete.setTag(user);
                    delete.setOnClickListener(mDeleteHandler);
                }
                else
                {
                    confirm.setTag(user);
                    decline.setTag(user);
                    confirm.setOnClickListener(mConfirmHandler);
                    decline.setOnClickListener(mConfirmHandler);
                }
            }
        }

        {
            final UserAccount outgoing = relation.outgoing;
            final View request = entry.findViewById(R.id.btn_request);
            final View pending = entry.findViewById(R.id.ic_confirmed);

            // Only a confirmed outgoing request shows the confirmed icon. Otherwise, including
            // when there is no outgoing request at all, the request button is shown and wired.
            if ((outgoing != null) && outgoing.confirmed)
            {
                pending.setVisibility(View.VISIBLE);
                request.setVisibility(View.GONE);
            } else {
                pending.setVisibility(View.GONE);
                request.setVisibility(View.VISIBLE);

                final String phone = user.getPhone();

                // The account's login is used when it has no phone number.
                request.setTag(phone != null ? phone : user.getLogin());
                request.setOnClickListener(mSendRequest);
            }
        }

        return entry;
    }
}
