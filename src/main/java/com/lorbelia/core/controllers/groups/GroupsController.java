/*
 * Holds the device's view of group units and their alarms, exposing both as LiveData that the UI
 * observes. The updateStatus and updateAlerts methods fetch over the groups API asynchronously and
 * post either the result or an error into the two LiveRemoteData holders. The query methods read
 * the latest posted values to derive aggregate flags. The action methods only build Retrofit
 * calls; the caller must execute or enqueue them.
 */
package com.lorbelia.core.controllers.groups;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import com.lorbelia.api.groups.Constants;
import com.lorbelia.api.groups.GroupsAPI;
import com.lorbelia.api.groups.model.AlarmReport;
import com.lorbelia.api.groups.model.UnitAlarm;
import com.lorbelia.api.groups.model.UnitStatus;
import com.lorbelia.api.groups.model.UnitStatusUpdate;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.model.LiveRemoteData;
import com.lorbelia.core.model.RemoteData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupsController {

    /**
     * Read once in the constructor; it is used to fetch this device's alerts, to bind units to
     * this device, and to detect units bound elsewhere.
     */
    private final String deviceUUID;

    /**
     * Both holders start with an empty list rather than no value, so observers and getStatusList
     * see data before the first fetch returns.
     */
    private LiveRemoteData<List<UnitStatus>> mStatus = new LiveRemoteData<>(new ArrayList<>());
    private LiveRemoteData<List<UnitAlarm>> mAlerts = new LiveRemoteData<>(new ArrayList<>());

    private GroupsAPI mAPI = CoreApp.getCore().getAPIFactory().create(GroupsAPI.class, Constants.getGroupAPI());

    /**
     * Like the other action methods, this returns an unexecuted call; nothing reaches the server
     * until the caller runs it, off the main thread.
     */
    @NonNull
    @WorkerThread
    public Call<Void> accept(@NonNull UnitAlarm alarm) {
        return mAPI.acceptAlert(alarm.id);
    }

    @NonNull
    @WorkerThread
    public Call<Void> arrived(@NonNull UnitAlarm alarm) {
        return mAPI.arrived(alarm.id);
    }

    @NonNull
    @WorkerThread
    public Call<Void> complete(@NonNull UnitAlarm alarm) {
        return mAPI.complete(alarm.id);
    }

    @NonNull
    @WorkerThread
    public Call<Void> reject(@NonNull UnitAlarm alarm) {
        return mAPI.rejectAlert(alarm.id);
    }

    @NonNull
    @WorkerThread
    public Call<Void> report(@NonNull AlarmReport report) {
        return mAPI.report(report);
    }

    /**
     * Binds the given unit to this device's UUID; hasWrongDevices turns false once every unit
     * carries it.
     */
    @NonNull
    @WorkerThread
    public Call<Void> setDevice(@NonNull UnitStatus status) {
        return mAPI.setDevice(status.id, deviceUUID);
    }

    @NonNull
    @WorkerThread
    public Call<Void> setStatus(@NonNull UnitStatus status, @NonNull UnitStatusUpdate update) {
        return mAPI.setStatus(status.id, update);
    }

    public GroupsController() {
        deviceUUID = CoreApp.getCore().getDeviceUUID();
    }

    @MainThread
    @NonNull
    public LiveData<RemoteData<List<UnitAlarm>>> getAlerts() {
        return mAlerts;
    }

    /**
     * Returns the state that all units share, or null when there are no units or they disagree.
     * For example, [active, active] gives true, [inactive] gives false, and [active, inactive]
     * gives null at the second unit.
     */
    @Nullable
    @MainThread
    public Boolean getOverallStatus() {
        List<UnitStatus> status = getStatusList();

        if (status.isEmpty()) {
            return null;
        }

        Boolean res = null;

        for (UnitStatus i : status) {
            if (null == res) {
                res = i.isActive;
            } else if (res != i.isActive) {
                return null;
            }
        }

        return res;
    }

    @MainThread
    @NonNull
    public LiveData<RemoteData<List<UnitStatus>>> getStatus() {
        return mStatus;
    }

    /**
     * Never returns null: both a missing holder value and missing data collapse to an empty list,
     * so callers can iterate without checks.
     */
    @MainThread
    @NonNull
    public List<UnitStatus> getStatusList() {
        RemoteData<List<UnitStatus>> model = getStatus().getValue();

        if (null == model) {
            return Collections.emptyList();
        }

        List<UnitStatus> result = model.getData();

        return null == result ? Collections.emptyList() : result;
    }

    @MainThread
    public boolean hasCandidateAlerts() {
        RemoteData<List<UnitAlarm>> model = getAlerts().getValue();

        return null != model && null != model.getData() && !model.getData().isEmpty();
    }

    /**
     * Returns true as soon as any unit's deviceId differs from this device's UUID, including units
     * with no device set.
     */
    @MainThread
    public boolean hasWrongDevices() {
        List<UnitStatus> status = getStatusList();

        if (status.isEmpty()) {
            return false;
        }

        for (UnitStatus i : status) {
            if (!deviceUUID.equals(i.deviceId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Retrofit delivers the callbacks asynchronously; the holder posts the result, so observers
     * see it on the main thread.
     */
    @MainThread
    public void updateAlerts() {
        mAPI.getAlerts(deviceUUID).enqueue(new Callback<List<UnitAlarm>>() {
            @Override
            public void onFailure(Call<List<UnitAlarm>> call, Throwable t) {
                mAlerts.setError(t.getMessage());
            }

            @Override
            public void onResponse(Call<List<UnitAlarm>> call, Response<List<UnitAlarm>> response) {
                // A non-2xx reply keeps the previous data and only attaches the HTTP status
                // message as the error.
                if (!response.isSuccessful()) {
                    mAlerts.setError(response.message());
                    return;
                }

                mAlerts.setData(response.body());
            }
        });
    }

    /**
     * The two requests run independently, so their results may arrive in either order.
     */
    @MainThread
    public void updateAll() {
        updateStatus();
        updateAlerts();
    }

    @MainThread
    public void updateStatus() {
        mAPI.getStatus().enqueue(new Callback<List<UnitStatus>>() {
            @Override
            public void onFailure(Call<List<UnitStatus>> call, Throwable t) {
                mStatus.setError(t.getMessage());
            }

            @Override
            public void onResponse(Call<List<UnitStatus>> call, Response<List<UnitStatus>> response) {
                if (!response.isSuccessful()) {
                    mStatus.setError(response.message());
                    return;
                }

                mStatus.setData(response.body());
            }
        });
    }
}
