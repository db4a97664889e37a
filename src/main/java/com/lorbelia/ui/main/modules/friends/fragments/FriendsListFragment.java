/*
 * Lists the user's shared-account relations from the server, merging accounts that belong to the
 * same user into one UserRelation, and works either as an edit list or as a picker. onAttach
 * records the host as an IFriendPickerListener when it implements one, and onCreateView uses its
 * mode to pick the adapter. onResume reads contacts, asking for permission forcefully only the
 * first time, and reloadList refreshes the relations. deleteRelationship, sendRequest and
 * updateRequests change server state, and the first and last of them reload the list on success.
 */
package com.lorbelia.ui.main.modules.friends.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.accounts.SharedAccountsAPI;
import com.lorbelia.api.accounts.model.UserAccount;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.model.ShareRequestResponse;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.friends.adapters.FriendsAdapterBase;
import com.lorbelia.ui.main.modules.friends.adapters.FriendsEditAdapter;
import com.lorbelia.ui.main.modules.friends.adapters.FriendsMultiSelectAdapter;
import com.lorbelia.ui.main.modules.friends.adapters.FriendsSelectAdapter;
import com.lorbelia.ui.main.modules.friends.model.UserRelation;
import com.lorbelia.utility.UI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FriendsListFragment extends FriendsFragmentBase
{
	/**
	 * Argument key for the title string resource, read only in MultiSelect mode.
	 */
	public static final String TITLE_RES_ID = "TITLE_RES_ID";

	private SharedAccountsAPI mAPI;
	private BaseAdapter mAdapter;
	private List<UserRelation> mUsers = new ArrayList<>();
	private View mLblNoFriends;
	private IFriendPickerListener mPicker;

	private SwipeRefreshLayout mSwipe;

	private int mTitle = R.string.page_friends;
	/**
	 * True only until the first onResume, so later resumes ask for contacts only when the system
	 * wants a rationale.
	 */
	private boolean mForceRequest = true;

	/**
	 * Logs the server's error text and also shows it as a toast.
	 */
	@Override
	protected <T> void showRequestError(Response<T> r)
	{
		String str = RetrofitErrorHandler.getErrorString(r);
		Logger.e("Error", str);
		Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
	}

	public static MainFragmentBase newInstance(Bundle args)
	{
		MainFragmentBase f = new FriendsListFragment();
		f.setArguments(args);
		return f;
	}

	private void reloadList()
	{
		callAsync(getService().getSharedAccounts(true, true, true, true), (call, r) ->
		{
			if (!isAdded())
				return;

			if (!r.isSuccessful())
			{
				showRequestError(r);
				return;
			}

			final List<UserAccount> data = r.body();

			// group users together
			final HashMap<String, UserRelation> merged = new HashMap<>();
			for (final UserAccount acc : data)
			{
				final String userId = acc.user.getId();
				final UserRelation relation = merged.get(userId);

				if (relation != null)
					relation.add(acc);
				else
					merged.put(userId, new UserRelation(acc));
			}

			// The same list object is refilled, so a caller holding the result of getUsers sees
			// the new data.
			mUsers.clear();
			mUsers.addAll(merged.values());
			mAdapter.notifyDataSetChanged();

			// The empty label is shown only when the server returned no relations.
			mLblNoFriends.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
		}, null);
	}

	public void deleteRelationship(String userID)
	{
		final FragmentActivity activity = getActivity();
		// After confirmation removes the single user and reloads the list on success.
		UI.askUser(activity, (d, b) -> callAsync(getService().removeUsers(Collections.singletonList(userID)), (call, r) ->
		{
			if (!isAdded())
				return;

			if (!r.isSuccessful())
			{
				showRequestError(r);
				return;
			}

			reloadList();
		}, (call, t) -> super.showRequestException(call, t)), R.string.ask_remove_connection, R.drawable.ic_friends_24dp);
	}

	public SharedAccountsAPI getService()
	{
		if (mAPI == null)
			mAPI = App.get().getAPIFactory().create(SharedAccountsAPI.class, Constants.getAPI());

		return mAPI;
	}

	public List<UserRelation> getUsers()
	{
		return mUsers;
	}

	public void onAddClicked()
	{
		pushFragment(AddFriendsFragment.newInstance(), "FriendsListFragment");
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		setTitle(mTitle);

		// mPicker must be set here, before onCreateView, because the adapter choice depends on it;
		// hosts without the interface get the edit list.
		if (context instanceof IFriendPickerListener)
			mPicker = (IFriendPickerListener) context;
	}

	@Override
	protected void onContactsUpdated()
	{
		reloadList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.fragment_friends, container, false);

		final FloatingActionButton fab = v.findViewById(R.id.fab);
		final FriendsAdapterBase adapter;

		if (mPicker == null)
			adapter = new FriendsEditAdapter(this, fab);
		else
		{
			Mode mode = mPicker.getListMode();

			if (Mode.MultiSelect == mode)
			{
				Bundle args = getArguments();
				// Ids given under "USER_IDS" are passed to the multi-select adapter; with no
				// arguments an empty list is used.
				ArrayList<String> userIds = args != null ? args.getStringArrayList("USER_IDS") : new ArrayList<>();

				// Overrides the title after onAttach already set one; onResume applies the new
				// value.
				if (args != null)
					mTitle = args.getInt(TITLE_RES_ID, R.string.title_pick_friends);

				adapter = new FriendsMultiSelectAdapter(this, mPicker, userIds, fab);
			} else if (Mode.Select == mode)
				adapter = new FriendsSelectAdapter(this, mPicker, fab);
			else
				adapter = new FriendsEditAdapter(this, fab);
		}

		final ListView list = v.findViewById(R.id.list);
		list.setAdapter(adapter);
		// The adapter also handles row clicks.
		list.setOnItemClickListener(adapter);

		mAdapter = adapter;
		setProgressView(v, R.id.progress);

		mLblNoFriends = v.findViewById(R.id.lbl_no_friends);
		mSwipe = v.findViewById(R.id.swipe);
		mSwipe.setOnRefreshListener(() ->
		{
			mSwipe.setRefreshing(false);
			reloadList();
		});

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		showUp(false);
		setHasOptionsMenu(false);
		setTitle(mTitle);

		// True means onContactsUpdated already reloaded the list, so it is loaded only once here.
		if (!tryReadContacts(mForceRequest))
			reloadList();

		mForceRequest = false;
	}

	public void sendRequest(String number)
	{
		callAsync(getService().createRequest(number, sDefaultScopes), (call, r) ->
		{
			if (!isAdded())
				return;

			if (!r.isSuccessful())
			{
				showRequestError(r);
				return;
			}

			Toast.makeText(getActivity(), R.string.msg_friends_request_sent, Toast.LENGTH_LONG).show();
		}, (call, t) -> super.showRequestException(call, t));
	}

	/**
	 * Sends the accept or decline decisions and reloads the list on success.
	 */
	public void updateRequests(ShareRequestResponse users)
	{
		callAsync(getService().processRequests(users), (call, r) ->
		{
			if (!isAdded())
				return;

			if (!r.isSuccessful())
			{
				showRequestError(r);
				return;
			}

			reloadList();
		}, (call, t) -> super.showRequestException(call, t));
	}

	/**
	 * Selects which adapter onCreateView builds; Edit and any unmatched mode use the edit adapter.
	 */
	public enum Mode
	{
		Edit,
		Select,
		MultiSelect
	}

	/**
	 * Implemented by the host Activity to switch the list into picker mode.
	 */
	public interface IFriendPickerListener
	{
		Mode getListMode();

		void onPicked(String userId);

		void onSelected(ArrayList<String> userIds);
	}
}
