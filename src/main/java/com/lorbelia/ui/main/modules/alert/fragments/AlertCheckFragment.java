package com.lorbelia.ui.main.modules.alert.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.utility.OS;

/**
 * Entry page of the alert section. It looks up this device's alert handle and moves on: an
 * inactive or missing handle opens the set-up wizard; an active one gets the alert service running
 * (renewing its token when the service is not running) and opens the trigger page once the service
 * is bound.
 */
public class AlertCheckFragment extends AlertFragmentBase {

	public AlertCheckFragment() {}

	public static AlertCheckFragment newInstance() {
		return new AlertCheckFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alert_check, container, false);
		setProgressView(view, R.id.progress);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(R.string.page_alert);

		if (!checkAlertHandle(false))
			showError(R.string.msg_login_required);
	}

	@Override
	void onHandleReceived(AlertHandle handle) {
		if ((null == handle) || (!handle.isActive())) {
			openFragment(AlertEnablerFragment.newInstance(), false);
			return;
		}

		// A running service already holds a valid token.
		if (OS.isRunning(App.get(), AlertService.class))
			mBindHelper.bind();
		else
			renewToken(handle, false);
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
		openFragment(AlertTriggerFragment.newInstance(), false);
	}
}
