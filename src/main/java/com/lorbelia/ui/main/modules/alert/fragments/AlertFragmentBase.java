/*
 * Shared base for the alert screens. On attach it builds the alert API client and a helper that
 * binds to the local AlertService, and on destroy it unbinds that helper. checkAlertHandle looks
 * up the signed-in user's own alert handle and passes it to the subclass. When asked, it follows
 * up with renewToken, whose token also goes to the subclass. Results reach subclasses only through
 * the three abstract hooks, so mAPI must be set by onAttach before either request method runs.
 */
package com.lorbelia.ui.main.modules.alert.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.lorbelia.App;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.utility.ServiceBindHelper;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.fragments.MainFragmentBase;

import retrofit2.Response;

public abstract class AlertFragmentBase extends MainFragmentBase {

	private static final String sTAG = "AlertFragmentBase";
	protected ServiceBindHelper<AlertService> mBindHelper;
	protected AlertAPI mAPI;

	@Override
	protected <T> void showRequestError(Response<T> response) {
		String msg	= RetrofitErrorHandler.getErrorString(response);
		Logger.e("AlertButton", msg);
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns false with no request when nobody is logged in. True means only that the lookup was
	 * queued: the handle arrives later in onHandleReceived, which also receives a null body.
	 */
	protected boolean checkAlertHandle(boolean disableAlarm) {
		App app	= App.get();
		APIFactory api	= app.getAPIFactory();
		if (!api.isLoggedIn())
			return false;

		String login = api.getLogin();
		String objectId = AlertService.createAlertID(login);
		callAsync(mAPI.getAlert(objectId,
				Constants.ALERT_APPLICATION),
				(call, response) -> {

					if (!response.isSuccessful()) {
						showRequestError(response);
						return;
					}

					AlertHandle handle = response.body();
					onHandleReceived(handle);

					// Only an active handle with disableAlarm set triggers a token request, and
					// that request runs silently so a failure shows nothing.
					if (handle != null && handle.isActive() && disableAlarm)
						renewToken(handle, true);

				},
				(call, t) -> {
					Logger.e(sTAG, t);
				}
		);
		return true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		mAPI = App.get().getAPIFactory().create(AlertAPI.class, Constants.getAlertApi());

		mBindHelper = new ServiceBindHelper<AlertService>(context) {

			@Override
			protected AlertService onServiceConnected(ComponentName name, IBinder binder) {
				// The cast requires the binder to be AlertService's local binder, so the service
				// must run in this process.
				AlertService service = ((AlertService.LocalBinder) binder).getService();
				onBound(service);
				return service;
			}

			@Override
			protected Intent createBindIntent() {
				return new Intent(context, AlertService.class);
			}

			@Override
			protected void onServiceDisconnected(ComponentName name) {
				super.onServiceDisconnected(name);
			}
		};
	}

	/**
	 * These hooks have package access, so only subclasses in this package can implement them.
	 */
	abstract void onHandleReceived(AlertHandle handle);
	abstract void onBound(AlertService service);
	abstract void onTokenReceived(MasterTokenEx token);

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBindHelper != null)
			mBindHelper.unbind();
	}

	protected void renewToken(AlertHandle handle, boolean silent) {

		final AlertHandleState handleState = new AlertHandleState(handle, false);

		callAsync(mAPI.getToken(handleState),
				(call, response) -> {

					if (!response.isSuccessful()) {
						if (!silent)
							showRequestError(response);
						return;
					}

					MasterTokenEx token	= new MasterTokenEx(response.body());
					Logger.d(sTAG, "AlertButton token received");

					onTokenReceived(token);

				},
				(call, t) -> {
					// Both error paths check silent, so a silent renewal fails without any
					// message.
					if (!silent)
						showRequestException(t);
				}
		);

	}
}
