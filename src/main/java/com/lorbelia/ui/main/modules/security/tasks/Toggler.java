/*
 * Asks the security API to switch one object's protection mode, then polls that object until its
 * mode matches or a timeout passes, and hands the outcome to the owning fragment. The task sits on
 * the default EventBus from onPreExecute until onPostExecute or onCancelled. An Armed or Disarmed
 * event for the same object cancels it, so the fragment gets handleToggleCancel instead of
 * handleToggleResult. The progress dialog is dismissed on either path.
 */
package com.lorbelia.ui.main.modules.security.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.api.security.model.Event;
import com.lorbelia.api.security.model.PredefinedEventTypes;
import com.lorbelia.api.security.model.SecObject;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.main.modules.security.fragments.SecurityObjectFragment;

import retrofit2.Response;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Toggler extends AsyncTask<Void, Void, Boolean> {
    private final SecurityObjectFragment _owner;

    /**
     * Set only when polling sees the requested mode, so handleToggleResult gets null for any other
     * result.
     */
    private SecObject _object;

    private final int _objectID;
    private final SecurityAPI _objectsAPI;
    private final boolean _newMode;
    /**
     * Measured from the start of doInBackground, including the mode request. It is checked after
     * each poll, so at least one poll runs.
     */
    private final int _timeoutMs;
    private final ProgressDialog _progressDialog;

    public Toggler(SecurityObjectFragment owner, ProgressDialog progressDialog, int objectID, SecurityAPI objectsAPI, boolean newMode, int timeoutMs) {
        _objectID = objectID;
        _objectsAPI = objectsAPI;
        _timeoutMs = timeoutMs;
        _owner = owner;
        _progressDialog = progressDialog;
        _newMode = newMode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        EventBus.getDefault().register(this);
    }

    /**
     * Returns true once the mode is confirmed. It returns false when a request fails or comes back
     * with no body. It returns null when the fragment is not visible, the timeout passes, or an
     * IOException occurs.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        long timeStart = System.currentTimeMillis();

        try
        {
            Response<Void> request = _objectsAPI.setProtectionMode(_objectID, _newMode).execute();

            if(!request.isSuccessful())
                return false;

            // Each pass sleeps two seconds, then fetches the object. An interrupt during the
            // sleep, as cancel(true) can cause, is swallowed and the fetch still runs.
            do {
                // we are done
                if (!_owner.isVisible())
                    return null;

                try {
                    Thread.sleep(2000);
                }
                catch (InterruptedException ignored) {}

                Response<SecObject> response = _objectsAPI.getFullObject(_objectID).execute();
                if (!response.isSuccessful())
                    return false;

                SecObject result = response.body();
                if (result == null)
                    return false;

                // For example, with a 10000 ms timeout, polls repeat about every two seconds plus
                // request time until the mode matches or ten seconds have passed.
                if (result.ProtectionMode == _newMode) {
                    _object = result;
                    return true;
                }

            } while (System.currentTimeMillis() - timeStart <= _timeoutMs);
        }
        catch (IOException e) { Logger.e("SecurityObjectFragment", e); }

        // if we are here, than something really wrong happend return "null"
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        EventBus.getDefault().unregister(this);

        // Anyway, dismiss progres dialog
        Logger.d("SecurityObjectFragment", "onPostExecute with result: " + result);
        _progressDialog.dismiss();
        _owner.handleToggleResult(result, _object);
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        EventBus.getDefault().unregister(this);
        Logger.d("SecurityObjectFragment", "onCancelled");
        _progressDialog.dismiss();
        _owner.handleToggleCancel();
    }

    /**
     * Delivered on the main thread. Any Armed or Disarmed event for this object cancels the task,
     * whichever mode was requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event)
    {
        if (_objectID != event.ObjectId) return;

        PredefinedEventTypes type = PredefinedEventTypes.get(event);

        if (type == null) return;

        Logger.d("SecurityObjectFragment", "Event " + type.toString());

        if (PredefinedEventTypes.Armed == type || PredefinedEventTypes.Disarmed == type)
            cancel(true);
    }
}
