/*
 * Shows the geo-tracking settings page and turns tracking of this device on or off when its switch
 * changes. onResume refreshes the switch from stored preferences and registers the fragment for
 * preference changes, and onPause unregisters it, so changes are handled only while the page is in
 * front. When the switch turns on and location permission is granted, acquireToken registers a
 * user-type geo object, named after the account and device, with the geo API and passes the
 * returned token to GeoTrackerDelegate.enable. Without permission the fragment asks for it
 * instead. onStop repeats that registration whenever tracking is stored as on and permission is
 * present.
 */
package com.lorbelia.ui.settings.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.MenuItem;

import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.geo.Constants;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.geo.model.GeoObject;
import com.lorbelia.api.geo.model.GeoObjectType;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.geo.GeoTrackService;
import com.lorbelia.core.controllers.geo.GeoTrackerDelegate;
import com.lorbelia.core.utility.OS;
import com.lorbelia.core.utility.Permissions;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.settings.SettingsActivity;
import com.lorbelia.utility.PreferencesPermissions;
import com.lorbelia.utility.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeoPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Returns without a request when no name is given or no logged-in API factory exists.
     * Otherwise the call is queued asynchronously, and tracking is enabled only from a successful
     * response with a non-null body.
     */
    private void acquireToken(String deviceName) {
        if (deviceName == null) {
            return;
        }
        APIFactory factory = CoreApp.getCore().getAPIFactory();
        if (factory == null || !factory.isLoggedIn()) {
            return;
        }
        Callback<Token> callback = new Callback<Token>() {
            @Override
            public void onFailure(Call<Token> apiCall, Throwable throwable) {
                Logger.e("GeoGetToken", throwable);
            }

            @Override
            public void onResponse(Call<Token> apiCall, Response<Token> apiResult) {
                // A failed HTTP status or an empty body is logged and leaves tracking as it was.
                if (!apiResult.isSuccessful()) {
                    Logger.e("GeoGetToken", apiResult);
                    return;
                }
                Token token = apiResult.body();
                if (token == null) {
                    Logger.e("GeoGetToken", "Null token returned");
                    return;
                }
                GeoTrackerDelegate.enable(token);
            }
        };
        GeoObject geoObject = new GeoObject();
        geoObject.displayName = deviceName;
        geoObject.type = GeoObjectType.User;
        // The device id is built from the current login by GeoTrackService.createGeoID.
        geoObject.deviceId = GeoTrackService.createGeoID(factory.getLogin());
        GeoAPI api = factory.create(GeoAPI.class, Constants.Geo.getGeoApi());
        Call<Token> call = api.registerObject(geoObject);
        call.enqueue(callback);
    }
   private void startGeoTracker(App app) {
       // The name has the form display-name@device-name; for example, an account shown as Guest on
       // a device named Tab5 gives Guest@Tab5.
       acquireToken(UI.getDisplayName(app.getAccount(), null) + "@" + OS.getDeviceName());
   }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        getPreferenceManager().setSharedPreferencesName(Defines.PREF_NAME);
        addPreferencesFromResource(R.xml.pref_geo);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation explicitly starts SettingsActivity rather than relying on the back
            // stack.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // This pairs with the registration in onResume, so changes made while the page is paused
        // are not handled by this fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refused location permission turns tracking off while the page waits behind the
        // permission dialog, so the switch reads the stored value again.
        ((TwoStatePreference) findPreference("geo_track_this_device")).setChecked(App.get().getPreferences().getTrackThisDevice());
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("geo_track_this_device".equals(key)) {
            App app = App.get();
            boolean fEnable = app.getPreferences().getTrackThisDevice();
            if (!fEnable) {
                GeoTrackerDelegate.disable();
            } else {
                if (Permissions.canGPS(app)) {
                    startGeoTracker(app);
                } else {
                    // Without GPS permission, the switch's key is passed to the permission request
                    // and tracking is not started here.
                    PreferencesPermissions.requestPreferencePermissions(getActivity(), key);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        App app = App.get();
        // Leaving the page registers again whenever tracking is stored as on, so a new token is
        // requested even if nothing changed.
        if (app.getPreferences().getTrackThisDevice() && Permissions.canGPS(app)) {
            startGeoTracker(app);
        }
    }
}
