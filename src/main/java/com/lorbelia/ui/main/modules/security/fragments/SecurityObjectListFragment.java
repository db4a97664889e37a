/*
 * Lists the security objects of the logged-in user and opens the detail fragment for a tapped
 * entry. reloadList() fetches the list, stores it in the shared Security controller, refreshes the
 * adapter, queues the next reload 10 s later and shows or hides a promo web page. Reloads also
 * come from onResume, a swipe gesture and every EventBus Event. The adapter reads mObjects on each
 * call, so replacing the list and then calling notifyDataSetChanged is enough to redraw it.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.api.security.model.Event;
import com.lorbelia.api.security.model.SecObject;
import com.lorbelia.core.controllers.security.Security;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.modules.security.model.VisualStates;
import com.lorbelia.utility.NotificationsSetupChecker;
import com.lorbelia.utility.UI;
import com.lorbelia.utility.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityObjectListFragment extends SecurityFragmentBase implements AdapterView.OnItemClickListener {

	public static SecurityObjectListFragment newInstance() {
		return new SecurityObjectListFragment();
	}

	/**
	 * 10000 ms between automatic reloads.
	 */
	private static final long UPDATE_TIME_MS = 10000;
	private String sTAG = "SecurityObjectListFragment";

	private List<SecObject> mObjects = new ArrayList<>();
	private Security mSecurity;
	private SwipeRefreshLayout mSwipe;
	private WebView mWebView;

	private final SwipeRefreshLayout.OnRefreshListener mUpdateTrigger = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The swipe spinner is hidden at once instead of waiting for the response.
			mSwipe.setRefreshing(false);
			reloadList();
		}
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
			// The item id is the object's Id, not its position.
			return mObjects.get(position).Id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when none is given.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.view_object_list_entry, null);
			SecObject object = mObjects.get(position);
			UI.setText(convertView, R.id.lbl_name, object.Name);
			UI.setText(convertView, R.id.lbl_details, object.Address);
			ImageButton arm = convertView.findViewById(R.id.btn_protection);
			arm.setImageResource(VisualStates.getStateDrawable(object, false));
			return convertView;
		}
	};

	private Runnable mUpdate;

	public SecurityObjectListFragment() {
		mUpdate = () -> {
            // A tick while hidden does nothing and queues nothing, which ends the polling chain.
            if (isVisible())
                reloadList();
        };
	}

	private void cancelAutoUpdate() {
		cancelDelayed(mUpdate);
	}

	// Shows the promo page while there are no objects, hides it otherwise
	private void checkPromo() {
		if (mObjects.isEmpty()) {
			// The URL loads only when the page becomes visible, so repeated empty reloads keep the
			// page's navigation history.
			if (mWebView.getVisibility() == View.VISIBLE)
				return;
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(Defines.PROMO_SECURITY_URL);
		} else if (mWebView.getVisibility() == View.VISIBLE) {
			mWebView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean goBack() {
		if (mWebView.getVisibility() != View.VISIBLE)
			return false;
		if (!mWebView.canGoBack())
			return false;
		mWebView.goBack();
		return true;
	}

	/**
	 * Only a visible, successful response with a body queues the next reload. An error, a status
	 * of 300 or above, a null body or a hidden fragment ends polling until the next resume, swipe
	 * or event.
	 */
	private void reloadList() {
		try {
			SecurityAPI api = getSecurityService();
			if (api == null) {
				onNoAPI();
				return;
			}
			callAsync(api.getFullObjects(App.get().getAPIFactory().getLogin()), (call, response) -> {
                Logger.d(SecurityObjectListFragment.this.sTAG, "List updated");
                if (!isVisible())
                    return;
                if (response.code() > 299) {
                    Logger.e(SecurityObjectListFragment.this.sTAG, "Received code" + response.code());
                    onSessionEnded();
                    return;
                }

                // A null body keeps the old list and shows a connection error.
                if (response.body() == null) {
                    showError(R.string.msg_connection_error);
                } else {
                    mObjects = response.body();
                    mSecurity.setObjects(mObjects);
                    updateList();
                    scheduleAutoUpdate();
                    checkPromo();
               }
            }, (call, t) -> showError(t.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scheduleAutoUpdate() {
		callDelayed(mUpdate, UPDATE_TIME_MS);
	}

	private void updateList() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APIFactory apiFactory = App.get().getAPIFactory();
		mSecurity = App.get().getSecurity();
		mSecurity.init(apiFactory);
		// Runs the notifications check 1000 ms after creation.
		callDelayed(new NotificationsSetupChecker(getActivity()), 1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_security_object_list, container, false);
		ListView list = result.findViewById(R.id.list_objects);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		mWebView = result.findViewById(R.id.webView);
		WebViewHelper.attach(mWebView);
		mSwipe = result.findViewById(R.id.swipe);
		mSwipe.setOnRefreshListener(mUpdateTrigger);
		setProgressView(result, R.id.scan_bar);
		return result;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Event e) {
		// Any event reloads the whole list, whatever object it concerns.
		reloadList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mObjects directly, and the detail fragment gets that object's Id.
		pushFragment(SecurityObjectFragment.newInstance(mObjects.get(position).Id), sTAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(true);
		setTitle(R.string.page_security);
		// Registration matches the unregister in onPause, so events arrive only while resumed.
		EventBus.getDefault().register(this);
		reloadList();
	}

}
