/*
 * Shows the alert handles returned for the alert application in a swipe-to-refresh list, each row
 * with a name, its application and a state icon. reloadList fetches the handles, sorts them and
 * swaps them into mObjects, which the adapter reads directly. After each successful load it
 * schedules mUpdate ten seconds later. mUpdate reloads only while the fragment is visible, so a
 * hidden fragment's cycle ends, and resume and swipe start a new one.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.utility.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertHandleListFragment extends MainFragmentBase implements AdapterView.OnItemClickListener {

	private static final long UPDATE_TIME_MS = 10000;
	private String sTAG		= "AlertHandleListFragment";
	private SwipeRefreshLayout mSwipe;
	private List<AlertHandle> mObjects	= new ArrayList<>();

	/**
	 * The spinner is cleared at once instead of when the response comes in.
	 */
	private final SwipeRefreshLayout.OnRefreshListener mUpdateTrigger = () -> {
		mSwipe.setRefreshing(false);
		reloadList();
	};

	private final BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public Object getItem(int position) {
			return mObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the handle's hash code and hasStableIds reports false, so the list
			// does not rely on them to match rows between updates.
			return mObjects.get(position).hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A recycled row is reused as is; only a new row is inflated, and it is inflated
			// without a parent.
			if (view == null) {
				LayoutInflater inflater	= getLayoutInflater();
				view = inflater.inflate(R.layout.view_object_list_entry, null);
			}

			AlertHandle handle = mObjects.get(position);
			// Falls back to the device when a handle has no display name.
			UI.setText(view, R.id.lbl_name, handle.getDisplayName() == null? handle.getDevice() : handle.getDisplayName());
			UI.setText(view, R.id.lbl_details, handle.getApplication());

			ImageButton btn = view.findViewById(R.id.btn_protection);
			btn.setImageResource(getStateIconRes(handle));

			return view;
		}
	};

	private Runnable mUpdate = () -> {
		if (isVisible())
			reloadList();
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view					= inflater.inflate(R.layout.fragment_alert_object_list, container, false);

		ListView list				= view.findViewById(R.id.list_objects);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		mSwipe = view.findViewById(R.id.swipe);
		mSwipe.setOnRefreshListener(mUpdateTrigger);

		setProgressView(view, R.id.scan_bar);
		return view;
	}

	private void cancelAutoUpdate() {
		cancelDelayed(mUpdate);
	}

	/**
	 * Inactive handles always get the out-of-service icon, whatever their alarm. An active handle
	 * shows the alert icon only when it has an alarm that is active now.
	 */
	private static int getStateIconRes(AlertHandle handle) {

		int iconRes;
		if (!handle.isActive()) {
			iconRes = R.drawable.ic_protection_oos;
		} else if (handle.getAlarm() != null && handle.getAlarm().isActiveNow()) {
			iconRes = R.drawable.ic_protection_alert;
		} else {
			iconRes = R.drawable.ic_protection_on;
		}

		return iconRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(true);
		setTitle(R.string.page_my_alert_objects);
		reloadList();
	}

	public static AlertHandleListFragment newInstance() {
		AlertHandleListFragment fragment = new AlertHandleListFragment();
		return fragment;
	}

	private void reloadList() {

		App app	= App.get();
		// A new API client is built on every reload, and a null client is treated as not logged
		// in.
		AlertAPI api = app.getAPIFactory().create(AlertAPI.class, Constants.getAlertApi());
		if (api == null) {
			UI.showMsgBox(getActivity(), 0, R.string.msg_login_required, 0);
			return;
		}

		callAsync(api.getAlertObjects(Constants.ALERT_APPLICATION),
				(call, response) -> {
					Logger.d(sTAG, "List updated");
					// Responses that arrive after the fragment is hidden are dropped without
					// rescheduling.
					if (!isVisible())
						return;

					// An error status is shown; as after a failed request, the automatic updates
					// stop until the next resume or swipe.
					if (!response.isSuccessful()) {
						showRequestError(response);
						return;
					}

					List<AlertHandle> list = response.body();
					if (list == null)
						return;

					// Inactive handles first, newest first within each group
					Collections.sort(list, (obj1, obj2) -> {
						if (obj1.isActive() != obj2.isActive())
							return obj1.isActive() ? 1 : -1;

						// Comparing obj2 to obj1 reverses the order: for handles created at times
						// 5 and 9, the one created at 9 is placed first.
						return obj2.getCreatedAt().compareTo(obj1.getCreatedAt());
					});

					// The response list replaces mObjects outright, and the adapter only sees it
					// after notifyDataSetChanged.
					mObjects	= list;
					updateList();
					scheduleAutoUpdate();
				},
				(call, t) -> {
					// A transport failure shows its message and does not schedule another update.
					showError(t.getMessage());
				}
		);
	}

	private void scheduleAutoUpdate() {
		callDelayed(mUpdate, UPDATE_TIME_MS);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void updateList() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlertHandle mSelected = mObjects.get(position);
	}
}
