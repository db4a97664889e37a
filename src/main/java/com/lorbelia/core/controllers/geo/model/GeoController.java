/*
 * Keeps the user's geo zones and geo objects as observable LiveRemoteData and loads them through
 * two Retrofit clients. The two request methods fetch a list and store either the list or an error
 * message. Zone create, delete and update pass through refreshZones, which reports the outcome and
 * then fetches the zones again. The clients come from the core's API factory, so the core must be
 * set up before this controller is built.
 */
package com.lorbelia.core.controllers.geo.model;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.lorbelia.api.geo.Constants;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.geo.ZoneAPI;
import com.lorbelia.api.geo.model.GeoObject;
import com.lorbelia.api.geo.model.GeoZone;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.model.LiveRemoteData;
import com.lorbelia.core.model.RemoteData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the user's geo zones and geo objects. Both start as empty lists; every change on the
 * server is followed by a refresh.
 */
public class GeoController {

    /**
     * Seeded with empty lists so observers have a list before the first load finishes.
     */
    private LiveRemoteData<List<GeoZone>> mZones = new LiveRemoteData<>(new ArrayList<>());
    private LiveRemoteData<List<GeoObject>> mObjects = new LiveRemoteData<>(new ArrayList<>());

    /**
     * Both clients are built at construction against the same geo base URL, so CoreApp.getCore()
     * must already return a core by then.
     */
    private ZoneAPI mZoneAPI = CoreApp.getCore().getAPIFactory().create(ZoneAPI.class, Constants.Geo.getGeoApi());
    private GeoAPI mGeoAPI = CoreApp.getCore().getAPIFactory().create(GeoAPI.class, Constants.Geo.getGeoApi());

    @MainThread
    @NonNull
    public LiveData<RemoteData<List<GeoZone>>> getZonesLD() {
        return mZones;
    }

    /**
     * The list held by the current value, or an empty list.
     */
    @MainThread
    @NonNull
    public List<GeoZone> getZones() {
        return getData(mZones);
    }

    @MainThread
    @NonNull
    public LiveData<RemoteData<List<GeoObject>>> getObjectsLD() {
        return mObjects;
    }

    @MainThread
    @NonNull
    public List<GeoObject> getObjects() {
        return getData(mObjects);
    }

    /**
     * Falls back to the immutable Collections.emptyList when nothing is set yet or the value holds
     * null data, so callers must not change the result.
     */
    private static <T> List<T> getData(LiveData<RemoteData<List<T>>> data) {
        RemoteData<List<T>> model = data.getValue();
        if (null == model || null == model.getData())
            return Collections.emptyList();
        return model.getData();
    }

    /**
     * The result is posted to the zones; callback, when given, hears it too.
     */
    public void requestZonesUpdate(@Nullable Callback<List<GeoZone>> callback) {
        // Retrofit runs these callbacks later on its callback executor, the main thread on
        // Android, and the held value is updated before the caller's callback, so the caller
        // already sees the new state.
        mZoneAPI.getZones().enqueue(new Callback<List<GeoZone>>() {
            @Override
            public void onFailure(Call<List<GeoZone>> call, Throwable t) {
                // A network failure or an unparsable body lands here, and only its message is
                // kept.
                mZones.setError(t.getMessage());
                if (callback != null)
                    callback.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<List<GeoZone>> call, Response<List<GeoZone>> response) {
                // An HTTP error status keeps the reason phrase as the error, and the caller still
                // gets onResponse rather than onFailure, so it must check isSuccessful itself.
                if (!response.isSuccessful())
                    mZones.setError(response.message());
                else
                    mZones.setData(response.body());
                if (callback != null)
                    callback.onResponse(call, response);
            }
        });
    }

    public void requestGeoObjectsUpdate() {
        // Follows the same flow as the zones but with no caller callback, so failures show only in
        // the observed data.
        mGeoAPI.getKnownGeoID().enqueue(new Callback<List<GeoObject>>() {
            @Override
            public void onFailure(Call<List<GeoObject>> call, Throwable t) {
                mObjects.setError(t.getMessage());
            }

            @Override
            public void onResponse(Call<List<GeoObject>> call, Response<List<GeoObject>> response) {
                if (!response.isSuccessful()) {
                    mObjects.setError(response.message());
                    return;
                }
                mObjects.setData(response.body());
            }
        });
    }

    /**
     * Create and delete report nothing to the caller, who learns the outcome from the refreshed
     * zones or their error.
     */
    public void addZone(GeoZone zone) {
        mZoneAPI.create(zone).enqueue(refreshZones(null));
    }

    public void deleteZone(GeoZone zone) {
        mZoneAPI.delete(zone.id).enqueue(refreshZones(null));
    }

    /**
     * Of the zone changes, only update lets the caller hear the server's answer, and the refresh
     * follows it either way.
     */
    public void updateGeoZone(GeoZone zone, @Nullable Callback<Void> callback) {
        mZoneAPI.update(zone).enqueue(refreshZones(callback));
    }

    /**
     * Hands the outcome to callback, when given, and refreshes the zones either way.
     */
    private Callback<Void> refreshZones(@Nullable Callback<Void> callback) {
        // The order is error, then caller, then a fresh load, whose result later replaces the
        // state the caller saw.
        return new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mZones.setError(t.getMessage());
                if (callback != null)
                    callback.onFailure(call, t);
                // Refreshing after a failed call too means a change that reached the server anyway
                // still shows up in the list.
                requestZonesUpdate(null);
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful())
                    mZones.setError(response.message());
                if (callback != null)
                    callback.onResponse(call, response);
                requestZonesUpdate(null);
            }
        };
    }
}
