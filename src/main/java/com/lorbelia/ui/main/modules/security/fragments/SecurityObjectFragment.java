/*
 * Shows one security object, chosen by the id in the fragment arguments, and lets the user arm or
 * disarm it after a confirmation dialog. While the fragment is visible, update() fetches the full
 * object, stores it in the shared Security controller, redraws the screen and queues the next
 * fetch 5 s later through mUpdate. An EventBus Event for this object also triggers update().
 * toggleMode() stops this polling, sets mToggling and hands the change to a Toggler, which reports
 * back through handleToggleResult or handleToggleCancel. onCreate must run first to read the id
 * and init Security; onResume starts polling and registers for events, and onPause unregisters.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.api.security.model.Event;
import com.lorbelia.api.security.model.SecObject;
import com.lorbelia.core.controllers.security.Security;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.ui.main.modules.security.model.VisualStates;
import com.lorbelia.ui.main.modules.security.tasks.Toggler;
import com.lorbelia.utility.UI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityObjectFragment extends SecurityFragmentBase implements View.OnClickListener {

	@SuppressWarnings("unused")
	public static MainFragmentBase newInstance(Bundle args) {
		SecurityObjectFragment fragment = new SecurityObjectFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores the id under ARG_OBJECT_ID, where onCreate reads it back.
	 */
	public static SecurityObjectFragment newInstance(int objectID) {
		SecurityObjectFragment fragment = new SecurityObjectFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_OBJECT_ID, objectID);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Passed to the Toggler as its wait limit: 15 * 1000 = 15000 ms.
	 */
	private static final int TIMEOUT_MS = 15 * 1000;
	private static final long UPDATE_TIME_MS = 5000;
	public static final String ARG_OBJECT_ID = "object_id";
	public static final String sTAG = "SecurityObjectFragment";

	@BindView(R.id.lbl_address)
	public TextView mAddress;
	@BindView(R.id.lbl_state)
	public TextView mState;
	@BindView(R.id.btn_arm_disarm)
	public Button mBtnArm;
	@BindView(R.id.btn_protection)
	public ImageButton mImgArm;

	private SecObject mObject;
	private int mObjectID;
	private Security mSecurity;
	private Runnable mUpdate;
	/**
	 * True while a Toggler waits for its result; events then leave the object to it.
	 */
	private boolean mToggling;
	private Unbinder mUnbinder;

	/**
	 * An armed object (ProtectionMode true) gets the disarm label, otherwise the arm label; the
	 * button text and the confirmation dialog both use it.
	 */
	private static int getAction(SecObject object) {
		return object.ProtectionMode ? R.string.btn_action_disarm : R.string.btn_action_arm;
	}

	private void scheduleAutoUpdate() {
		callDelayed(mUpdate, UPDATE_TIME_MS);
	}

	private void showTimeout() {
		showMessage(getString(R.string.msg_state_change_awaiting));
	}

	private void toggleArmMode() {
		// Requests the opposite of the current mode; mObject is non-null here because onClick
		// returns early while it is null.
		toggleMode(TIMEOUT_MS, !mObject.ProtectionMode);
	}

	/**
	 * Without an API it returns silently and shows no dialog. The progress dialog is indeterminate
	 * and cannot be cancelled. Polling is cancelled and mToggling set before the Toggler starts,
	 * so neither the timer nor events fetch the object while the change is pending.
	 */
	private void toggleMode(int timeout, boolean armMode) {
		SecurityAPI api = getSecurityService();
		if (api == null)
			return;
		ProgressDialog progress = ProgressDialog.show(getActivity(), getString(R.string.lbl_updating), null, true, false);
		cancelAutoUpdate();
		mToggling = true;
		new Toggler(this, progress, mObjectID, api, armMode, timeout).execute();
	}

	/**
	 * The cache in Security is updated even when the fragment is hidden; only the redraw needs
	 * visibility.
	 */
	private void update() {
		SecurityAPI api = getSecurityService();
		if (api == null) {
			onNoAPI();
			return;
		}
		Logger.d(sTAG, "Updating...");
		callAsync(api.getFullObject(mObjectID), (call, response) -> {
            Logger.d(sTAG, "Updated");
            // Any status of 300 or above is treated as an ended session, so no object is stored.
            if (response.code() > 299) {
                Logger.e(sTAG, "Received code" + response.code());
                onSessionEnded();
                return;
            }
            mObject = response.body();
            mSecurity.updateObject(mObject);
            if (!isVisible())
                return;
            updateUI();
        }, (call, t) -> {
            Logger.e(sTAG, t);
            showError(t.getMessage());
        });
		// The next poll is queued as soon as the request is sent, not when it answers, so a failed
		// request does not stop polling.
		scheduleAutoUpdate();
	}

	/**
	 * An object that is not serviced gets both controls disabled and the not-serviced label
	 * instead of an action.
	 */
	private void updateUI() {
		if (mObject == null)
			return;
		setTitle(mObject.Name);
		UI.setText(mObject.Address, mAddress);
		mState.setText(VisualStates.getStateString(mObject));
		mImgArm.setImageResource(VisualStates.getStateDrawable(mObject, true));
		mBtnArm.setEnabled(mObject.IsServiced);
		mImgArm.setEnabled(mObject.IsServiced);
		if (!mObject.IsServiced)
			mBtnArm.setText(R.string.lbl_object_state_not_serviced);
		else
			mBtnArm.setText(getAction(mObject));
	}

	public SecurityObjectFragment() {
		// When the fragment is hidden, the tick does nothing and queues nothing, so the polling
		// chain stops until onResume calls update() again.
		mUpdate = () -> {
            if (isVisible())
                update();
        };
	}

	public void cancelAutoUpdate() {
		cancelDelayed(mUpdate);
	}

	/**
	 * Redraws the last known object, then fetches it again, which also restarts polling.
	 */
	public void handleToggleCancel() {
		mToggling = false;
		if (isVisible())
			updateUI();
		update();
	}

	/**
	 * A null success means the wait ran out. A null object keeps the previous one. If the fragment
	 * is detached or hidden, it returns before polling is rescheduled.
	 */
	public void handleToggleResult(Boolean success, SecObject object) {
		mToggling = false;
		if (object != null)
			mObject = object;
		if (!isAdded() || !isVisible())
			return;
		if (success == null)
			showTimeout();
		else if (success)
			updateUI();
		else
			showError(getString(R.string.msg_state_change_failed));
		scheduleAutoUpdate();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onClick(View view) {
		// Clicks do nothing until the first load and for objects that are not serviced.
		if (mObject == null || !mObject.IsServiced)
			return;
		UI.askUser(getActivity(), (d, i) -> toggleArmMode(), getAction(mObject), android.R.drawable.ic_dialog_alert);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments mObjectID stays 0.
		if (getArguments() != null) {
			mObjectID = getArguments().getInt(ARG_OBJECT_ID);
		}
		APIFactory apiFactory = App.get().getAPIFactory();
		mSecurity = App.get().getSecurity();
		mSecurity.init(apiFactory);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_sec_object, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_security_object, container, false);
		setProgressView(layout, R.id.scan_bar);
		// Views are bound right after inflation and unbound in onDestroyView, so the view fields
		// are null outside that span.
		mUnbinder = ButterKnife.bind(this, layout);
		mBtnArm.setOnClickListener(this);
		mImgArm.setOnClickListener(this);
		return layout;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Event e) {
		// Events for other objects are ignored, and so are events while a toggle waits: polling
		// stays stopped until its result.
		if (mObjectID != e.ObjectId || mToggling)
			return;
		update();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (R.id.menu_events == item.getItemId()) {
			pushFragment(SecurityEventsFragment.newInstance(mObjectID), SecurityObjectFragment.sTAG);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mUnbinder.unbind();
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
		// update() both loads the object and starts the 5 s polling chain.
		update();
		// Registration matches the unregister in onPause, so events arrive only while resumed.
		EventBus.getDefault().register(this);
	}
}
