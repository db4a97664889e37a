package com.lorbelia.ui.main.modules.alert.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.NotificationManagerCompat;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.databinding.ViewAlertMasterFirstBinding;
import com.lorbelia.databinding.ViewAlertMasterNotificationBinding;
import com.lorbelia.databinding.ViewAlertMasterShortcutBinding;
import com.lorbelia.databinding.ViewAlertMasterTestPowerBtnBinding;
import com.lorbelia.databinding.ViewAlertMasterTestPowerBtnOkBinding;

/**
 * Set-up wizard of the alert button. The first page switches this device's alert handle on at the
 * server and starts the alert service with the token it returns. The next pages turn on the
 * running notification, test the power-button shortcut (the service's triggers are intercepted
 * meanwhile, so the test sends no alert) and sum the shortcut up; the last one opens the trigger
 * page.
 */
public class AlertEnablerFragment extends AlertFragmentBase {

	private FrameLayout mRoot;
	private LayoutInflater mInflater;
	private AlertService mService;

	public AlertEnablerFragment() {}

	public static AlertEnablerFragment newInstance() {
		return new AlertEnablerFragment();
	}

	private Preferences getPreferences() {
		return App.get().getPreferences();
	}

	private void showPage(View page) {
		mRoot.removeAllViews();
		mRoot.addView(page);
	}

	private void showFirstPage() {
		ViewAlertMasterFirstBinding page = ViewAlertMasterFirstBinding.inflate(mInflater, mRoot, false);
		page.btnAlertEnable.setOnClickListener(v -> {
			// The handle is looked up first, so an existing one is switched on again.
			if (!checkAlertHandle(false))
				showError(R.string.msg_login_required);
		});
		showPage(page.getRoot());
	}

	private void showNotificationPage() {
		ViewAlertMasterNotificationBinding page = ViewAlertMasterNotificationBinding.inflate(mInflater, mRoot, false);
		// The warning shows only while the user has switched this app's notifications off.
		page.lblMasterNotificationWarn.setVisibility(
				NotificationManagerCompat.from(requireContext()).areNotificationsEnabled() ? View.GONE : View.VISIBLE);
		page.btnMasterNtfNext.setOnClickListener(v -> {
			getPreferences().setAlertShowNotification(true);
			showPowerTestPage();
		});
		showPage(page.getRoot());
	}

	private void showPowerTestPage() {
		ViewAlertMasterTestPowerBtnBinding page = ViewAlertMasterTestPowerBtnBinding.inflate(mInflater, mRoot, false);
		page.lblMasterPowerHint.setText(getString(R.string.lbl_master_power_hint_d,
				getPreferences().getAlertPowerButtonCount()));

		// The service counts screen toggles only with the shortcut on; until the wizard ends a
		// completed count reaches the interceptor instead of raising an alert.
		getPreferences().setAlertEnablePowerButton(true);
		mService.setInterceptor(() -> {
			if (isAdded())
				showPowerOkPage();
		});

		page.btnMasterSkip2.setOnClickListener(v -> {
			// Skipping leaves the untested shortcut off.
			getPreferences().setAlertEnablePowerButton(false);
			finishWizard();
		});
		showPage(page.getRoot());
	}

	private void showPowerOkPage() {
		ViewAlertMasterTestPowerBtnOkBinding page = ViewAlertMasterTestPowerBtnOkBinding.inflate(mInflater, mRoot, false);
		page.btnMasterPwrNext.setOnClickListener(v -> showShortcutPage());
		showPage(page.getRoot());
	}

	private void showShortcutPage() {
		ViewAlertMasterShortcutBinding page = ViewAlertMasterShortcutBinding.inflate(mInflater, mRoot, false);
		page.lblMasterShortcutHint.setText(getString(R.string.lbl_master_shortcut_hint_d,
				getPreferences().getAlertPowerButtonCount()));
		page.btnMasterDone.setOnClickListener(v -> finishWizard());
		showPage(page.getRoot());
	}

	private void finishWizard() {
		mService.setInterceptor(null);
		openFragment(AlertTriggerFragment.newInstance(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mRoot = new FrameLayout(inflater.getContext());
		showFirstPage();
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(R.string.page_alert);
	}

	/**
	 * Creates the handle when there is none, and asks for a token with the handle marked active.
	 */
	@Override
	void onHandleReceived(AlertHandle handle) {
		if (null == handle)
			handle = AlertService.createAlertHandle(App.get().getAPIFactory().getLogin());

		final AlertHandleState state = new AlertHandleState(handle, false);
		state.active = true;

		callAsync(mAPI.getToken(state),
				(call, response) -> {
					if (!response.isSuccessful()) {
						showRequestError(response);
						return;
					}

					onTokenReceived(new MasterTokenEx(response.body()));
				},
				(call, t) -> showRequestException(t)
		);
	}

	@Override
	void onTokenReceived(MasterTokenEx token) {
		if (!AlertService.tryStart(token)) {
			showError(R.string.msg_alert_service_error);
			return;
		}
		mBindHelper.bind();
	}

	@Override
	void onBound(AlertService service) {
		mService = service;
		if (isAdded())
			showNotificationPage();
	}

	@Override
	public void onDestroy() {
		// A wizard left half-way must not keep swallowing the service's triggers.
		if (mService != null)
			mService.setInterceptor(null);
		super.onDestroy();
	}
}
