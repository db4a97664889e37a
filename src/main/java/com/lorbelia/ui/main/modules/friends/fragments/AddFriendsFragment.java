/*
 * Shows the device contacts with their phone numbers, marks the numbers the server reports as
 * belonging to shared accounts, and sends a friend request when a known number is tapped. Contacts
 * are read by the base class's tryReadContacts, which calls onContactsUpdated and so reloadList.
 * reloadList gathers the normalized numbers, sends them to findPossibleSharedAccounts, and puts
 * the reply into mKnownPhones before redrawing the adapter. onClick rejects unknown numbers and
 * the user's own login, then asks for confirmation before calling createRequest.
 */
package com.lorbelia.ui.main.modules.friends.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.accounts.SharedAccountsAPI;
import com.lorbelia.api.user.Constants;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.friends.model.ContactEntry;
import com.lorbelia.ui.main.modules.friends.model.PhoneEntry;
import com.lorbelia.utility.Contacts;
import com.lorbelia.utility.UI;
import com.google.common.base.Joiner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddFriendsFragment extends FriendsFragmentBase implements View.OnClickListener
{
	private SharedAccountsAPI mAPI;
	private SwipeRefreshLayout mSwipe;
	/**
	 * Stops the swipe spinner at once and only re-queries the server with the contacts already
	 * held in mContactData; it does not re-read the device contacts.
	 */
	private final SwipeRefreshLayout.OnRefreshListener mUpdateTrigger = () ->
	{
		mSwipe.setRefreshing(false);
		reloadList();
	};
	/**
	 * Backed directly by mContactData, so any change to that list must be followed by
	 * notifyDataSetChanged; getItemId returns 0 for every row, so rows have no stable ids.
	 */
	private final BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mContactData.size();
		}

		@Override
		public Object getItem(int i)
		{
			return mContactData.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			final LayoutInflater layoutInflater = getLayoutInflater();
			View convertView = view;

			// Recycled rows are reused, so everything below must overwrite or remove what the
			// previous contact left in the view.
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.view_friends_list_add_entry, null);

			final ContactEntry contact = mContactData.get(i);
			UI.setText(convertView, R.id.lbl_name, contact.getName());

			final Uri uri = contact.getPhotoUri();
			final CircleImageView img = convertView.findViewById(R.id.img);

			// A contact without a photo gets the placeholder icon with circular cropping turned
			// off; cropping is turned back on for real photos because the view may be recycled.
			if (uri == null || Uri.EMPTY.equals(uri))
			{
				img.setDisableCircularTransformation(true);
				img.setImageResource(R.drawable.ic_account_circle_24dp);
			} else
			{
				img.setDisableCircularTransformation(false);
				img.setImageURI(uri);
			}

			img.setOnClickListener(v -> Contacts.openContact(v.getContext(), contact.getLookupKey()));

			// remove all added numbers
			final LinearLayout vg = (LinearLayout) convertView;
			// The row is a LinearLayout whose first child holds the name and image and whose
			// further children are phone rows; those phone rows are dropped so a recycled row does
			// not show the previous contact's numbers.
			int count = vg.getChildCount();
			if (count > 1)
				vg.removeViews(1, count - 1);

			// add phone numbers

			final List<PhoneEntry> phones = contact.getPhones();

			for (PhoneEntry phone : phones)
			{
				String number = UI.normalizePhone(phone.getNumber());

				// Numbers that normalize to empty get no row.
				if (TextUtils.isEmpty(number))
					continue;

				// mKnownPhones holds normalized numbers, so the lookup uses the normalized form
				// too; it is a list, so the check is a linear scan.
				final boolean isKnown = mKnownPhones.contains(number);

				TextView tv = (TextView) layoutInflater.inflate(R.layout.view_phone_entry_add, null);
				// onClick reads the contact back from this tag and ignores views without one.
				tv.setTag(contact);
				tv.setText(number);
				// Left icon marks a known number (0 clears it on a recycled view); the add icon on
				// the right is always shown.
				tv.setCompoundDrawablesWithIntrinsicBounds(isKnown ? R.drawable.ic_armada_logo_24dp : 0, 0, R.drawable.ic_add_circle_outline_24dp, 0);
				tv.setOnClickListener(AddFriendsFragment.this);
				vg.addView(tv);
			}

			return convertView;
		}
	};

	public static MainFragmentBase newInstance()
	{
		return new AddFriendsFragment();
	}

	/**
	 * A HashSet removes duplicates, so two contacts that both hold "111" send it once;
	 * {"111","222"} is joined as "111,222" in no fixed order.
	 */
	private void reloadList()
	{
		Set<String> numbers = new HashSet<>();

		for (ContactEntry contact : mContactData)
			for (PhoneEntry phone : contact.getPhones())
			{
				final String normalized = UI.normalizePhone(phone.getNumber());
				if (!normalized.isEmpty())
					numbers.add(normalized);
			}

		// With no numbers no request is made and mKnownPhones keeps its previous contents.
		if (numbers.isEmpty())
			return;

		final String join = Joiner.on(",").join(numbers);
		callAsync(getService().findPossibleSharedAccounts(join), (call, r) ->
		{
			// The reply can arrive after the fragment is detached; touching the adapter then is
			// skipped.
			if (!isAdded())
				return;

			if (!r.isSuccessful())
			{
				showRequestError(r);
				return;
			}

			// The whole known list is replaced by the server's answer, then every visible row
			// redraws its icons.
			mKnownPhones = r.body();
			mAdapter.notifyDataSetChanged();
		}, (call, t) -> super.showRequestException(call, t));
	}

	/**
	 * Created on first use and cached for the fragment's lifetime.
	 */
	public SharedAccountsAPI getService()
	{
		if (mAPI == null)
			mAPI = App.get().getAPIFactory().create(SharedAccountsAPI.class, Constants.getAPI());

		return mAPI;
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		setTitle(R.string.page_friends);
	}

	@Override
	public void onClick(View view)
	{
		final ContactEntry contact = (ContactEntry) view.getTag();
		if (contact == null)
			return;

		final TextView tv = (TextView) view;
		final FragmentActivity activity = getActivity();
		final String lbl = tv.getText().toString();
		// The label already holds the normalized number set in getView; isKnownNumber normalizes
		// it again before the lookup.
		final boolean isKnown = isKnownNumber(lbl);
		if (!isKnown)
		{
			Toast.makeText(activity, R.string.msg_user_unknown, Toast.LENGTH_LONG).show();
			return;
		}

		//noinspection ConstantConditions
		if (lbl.equals(App.get().getLogin()))
		{
			// Reached when the tapped number equals the logged-in login exactly.
			Toast.makeText(activity, R.string.msg_cant_request_myself, Toast.LENGTH_LONG).show();
			return;
		}

		// The request is only sent if the user confirms the dialog.
		UI.askUser(activity, (d, b) ->
			{
				callAsync(getService().createRequest(lbl, sDefaultScopes), (call, r) ->
				{
					if (!isAdded())
						return;

					if (!r.isSuccessful())
					{
						showRequestError(r);
						return;
					}

					Toast.makeText(activity, R.string.msg_friends_request_sent, Toast.LENGTH_LONG).show();
				}, (call, t) -> super.showRequestException(call, t));
			},
			R.string.dlg_friends_request_title,
			R.drawable.ic_friends_24dp);
	}

	@Override
	protected void onContactsUpdated()
	{
		reloadList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.fragment_friends_add, container, false);

		((ListView) v.findViewById(R.id.list)).setAdapter(mAdapter);

		setProgressView(v, R.id.progress);

		mSwipe = v.findViewById(R.id.swipe);
		mSwipe.setOnRefreshListener(mUpdateTrigger);

		return v;
	}

	@Override
	protected void onPermissionDenied()
	{
		super.onPermissionDenied();

		Toast.makeText(getActivity(), R.string.contacts_permission_required, Toast.LENGTH_LONG).show();

		// When tryGoBack reports it could not leave, the permission dialog is forced again, so the
		// screen keeps asking until access is granted or navigation succeeds.
		if (!tryGoBack())
			tryReadContacts(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setHasOptionsMenu(false);
		setTitle(R.string.page_add_friends);

		// A true result means contacts were loaded and onContactsUpdated already ran reloadList;
		// otherwise the server is queried with whatever contacts are still held.
		if (!tryReadContacts(true))
			reloadList();
	}
}
