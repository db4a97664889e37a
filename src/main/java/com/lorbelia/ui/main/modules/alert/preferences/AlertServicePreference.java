/*
 * A settings switch that shows whether AlertService is running, reading that live instead of from
 * a stored value. Tapping it while the service is stopped opens LauncherActivity with routing data
 * that points at AlertEnablerFragment. Tapping it while the service runs sends an inactive
 * AlertHandleState to the alert API and shows a progress dialog until the call returns. Only a
 * successful response stops the service locally and redraws the switch and its dependents. A
 * failed call leaves the switch as it was.
 */
package com.lorbelia.ui.main.modules.alert.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.utility.OS;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.alert.fragments.AlertEnablerFragment;
import com.lorbelia.utility.UI;

import com.afollestad.materialdialogs.MaterialDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertServicePreference extends SwitchPreference
{
    public AlertServicePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void disableService()
    {
        final Context context = getContext();
        final APIFactory api = App.get().getAPIFactory();
        final AlertAPI alert;

        if (!api.isLoggedIn())
        {
            UI.showMsgBox(context, 0, R.string.msg_login_required, 0);
            return;
        }

        alert = api.create(AlertAPI.class, Constants.getAlertApi());

        // A logged-out session and a null API instance get the same login-required message, and in
        // both cases no request is sent.
        if (alert == null)
        {
            UI.showMsgBox(context, 0, R.string.msg_login_required, 0);
            return;
        }

        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.page_alert)
                .content(R.string.lbl_updating)
                .progress(true, 0).show();
        // The handle is built from the current login, so the server is told which account's alert
        // to turn off.
        final AlertHandle handle = AlertService.createAlertHandle(api.getLogin());
        final AlertHandleState state = new AlertHandleState(handle, false);

        state.active = false;
        alert.updateAlert(state).enqueue(new Callback<Void>()
        {
            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                // On a transport failure only the dialog closes; the service keeps running and the
                // switch stays on.
                Logger.e("AlertServicePreference", t);

                dialog.dismiss();
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {

                dialog.dismiss();

                // A non-successful HTTP response is logged and shown as a long toast, and the
                // service is not touched.
                if (!response.isSuccessful())
                {
                    final String error = RetrofitErrorHandler.getErrorString(response);

                    Logger.e("AlertServicePreference", error);
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    return;
                }

                // Local state changes only after the server accepted the update, and then the
                // switch and the preferences that depend on it are redrawn.
                AlertService.disable();
                setChecked(false);
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        });
    }

    private boolean isRunning()
    {
        return OS.isRunning(getContext(), AlertService.class);
    }

    private void setState(boolean enabled)
    {
        // Disabling is asynchronous, so the notifications at the end of this method run before the
        // server answers and still see the service running. Enabling opens the launcher flow only
        // when the service is not already running.
        if (!enabled)
            disableService();
        else if (!isRunning())
        {
            final Bundle args = new Bundle();
            final Intent intent;

            args.putString(MainActivity.sFragmentClassExtra, AlertEnablerFragment.class.getName());

            intent = new Intent(getContext(), LauncherActivity.class);
            intent.putExtra(LauncherActivity.sRoutingData, args);

            getContext().startActivity(intent);
        }

        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    /**
     * The state SwitchPreference stores is ignored for display, because checked always means the
     * service is running right now.
     */
    @Override
    public boolean isChecked() {
        return isRunning();
    }

    @Override
    protected void onClick()
    {
        if (!isChecked())
            Toast.makeText(getContext(), R.string.msg_alert_service_enable, Toast.LENGTH_LONG).show();

        // The target state is the inverse of the running state at click time. For example, a
        // running service leads to setState(false) and then to disableService.
        setState(!isRunning());
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Both the saved value and the XML default are ignored: restoreValue is passed as false
        // and the current running state is passed as the default, so the switch starts out
        // matching the service.
        super.onSetInitialValue(false, isRunning());
    }
}
