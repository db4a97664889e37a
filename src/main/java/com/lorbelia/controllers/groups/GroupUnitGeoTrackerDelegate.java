/*
 * Listens for position updates and posts them as unit status to the groups API under a token kept
 * in preferences. enable stores the token, creates the delegate or gives the existing one the new
 * token, then asks GeoTrackService to start. disable and token invalidation clear the stored token
 * and remove the delegate from GeoState. positionUpdated drops near-duplicate positions before
 * sendData enqueues the request, and the response callback turns 401 or 403 into invalidation and
 * 409 into a wrong-device notice.
 */
package com.lorbelia.controllers.groups;

import com.lorbelia.api.APIFactory;
import com.lorbelia.api.groups.Constants;
import com.lorbelia.api.groups.GroupsAPI;
import com.lorbelia.api.groups.model.UnitStatusUpdate;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.geo.GeoLocationEx;
import com.lorbelia.core.controllers.geo.GeoTrackService;
import com.lorbelia.core.controllers.geo.IGeoListener;
import com.lorbelia.core.controllers.geo.model.GeoState;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.core.utility.logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;

/**
 * Sends each new position to the groups API under the token stored as "GroupGeoTrackService". create
 * and enable look the delegate up by type before adding one, so GeoState holds at most one.
 */
public class GroupUnitGeoTrackerDelegate extends IGeoListener {
    private static final String LOG_TAG = "GroupGeoTrackService";
    /**
     * Preferences key for the token. LOG_TAG holds the same text but is used only for logging.
     */
    private static final String GROUP_GEO_TRACK_SERVICE_TOKEN = "GroupGeoTrackService";

    /**
     * Built once in the constructor with mToken. setToken later assigns into that same token
     * object instead of rebuilding mAPI.
     */
    private GroupsAPI mAPI;
    /**
     * Last position sent. It stays null until the first send and is compared with each new
     * position in positionUpdated.
     */
    private GeoLocation mLocation;
    private MasterToken mToken;

    private GroupUnitGeoTrackerDelegate(MasterToken token)
    {
        super();

        mToken = token;
        APIFactory factory = CoreApp.getCore().getAPIFactory();
        Logger.d("GroupsGeoTracker", "Creating API with token" +
                (mToken.getName() == null ? "" : ", name: " + mToken.getName()));

        mAPI = factory.create(GroupsAPI.class, Constants.getGroupAPI(), mToken);
    }

    /**
     * Returns null and clears the key when no token can be restored. Otherwise it gives the new
     * token to the delegate already in GeoState or adds a new one, so repeated calls don't add a
     * second delegate.
     */
    public static IGeoListener create()
    {
        // Получить токен

        GroupUnitGeoTrackerDelegate delegate;
        Preferences prefs = CoreApp.getCore().getPreferences();
        MasterTokenEx token = prefs.restoreToken(GROUP_GEO_TRACK_SERVICE_TOKEN);
        if (token == null)
        {
            prefs.forgetToken(GROUP_GEO_TRACK_SERVICE_TOKEN);
            return null;
        }
        else
        {
            GeoState geo = CoreApp.getCore().getGeo();
            delegate = geo.findFirstByType(GroupUnitGeoTrackerDelegate.class);
            if(delegate != null)
            {
                delegate.setToken(token);
            }
            else
            {
                delegate = new GroupUnitGeoTrackerDelegate(token);
                geo.add(delegate);
            }

            return delegate;
        }
    }

    /**
     * Clears the stored token first, so a later create or hasToken finds none. Then it removes the
     * current delegate if there is one.
     */
    public static void disable()
    {
        CoreApp core = CoreApp.getCore();
        core.getPreferences().forgetToken(GROUP_GEO_TRACK_SERVICE_TOKEN);
        GroupUnitGeoTrackerDelegate delegate = core.getGeo().findFirstByType(GroupUnitGeoTrackerDelegate.class);
        if(delegate != null)
            delegate.stopSelf();
    }

    /**
     * With no delegate yet, create reads back the token just stored. Otherwise the token is
     * assigned into the running delegate. checkStart runs in both cases.
     */
    public static void enable(Token token)
    {
        CoreApp core = CoreApp.getCore();
        core.getPreferences().storeToken(GROUP_GEO_TRACK_SERVICE_TOKEN, new MasterToken(token));
        GroupUnitGeoTrackerDelegate delegate = core.getGeo().findFirstByType(GroupUnitGeoTrackerDelegate.class);
        if(delegate == null)
            create();
        else
            delegate.setToken(new MasterTokenEx(token));

        GeoTrackService.checkStart(core);
    }

    /**
     * A token that can't be restored counts as absent, and its key is removed, the same cleanup
     * create does.
     */
    public static boolean hasToken()
    {
        Preferences prefs = CoreApp.getCore().getPreferences();
        MasterTokenEx token = prefs.restoreToken(GROUP_GEO_TRACK_SERVICE_TOKEN);
        if(token == null)
        {
            prefs.forgetToken(GROUP_GEO_TRACK_SERVICE_TOKEN);
            return false;
        }

        return true;
    }

    /**
     * Package-level entry point used from the response callback. It forwards to the private
     * handler.
     */
    static void notifyTokenInvalidated(GroupUnitGeoTrackerDelegate source)
    {
        source.onTokenInvalidated();
    }

    /**
     * Clears the key and notifies CoreApp with the key's name before the delegate removes itself
     * from GeoState.
     */
    private void onTokenInvalidated()
    {
        Logger.e(LOG_TAG, "Token was invalidated");

        CoreApp core = CoreApp.getCore();
        core.getPreferences().forgetToken(GROUP_GEO_TRACK_SERVICE_TOKEN);
        core.onTokenInvalidated(GROUP_GEO_TRACK_SERVICE_TOKEN);

        stopSelf();
    }

    static void notifyWrongDevice(GroupUnitGeoTrackerDelegate source)
    {
        source.onWrongDevice();
    }

    /**
     * Has no body, so a 409 conflict leaves both the token and the delegate in place.
     */
    private void onWrongDevice()
    {
    }

    private void setToken(MasterTokenEx token)
    {
        mToken.assign(token);
    }

    /**
     * Posts the device UUID with the last location asynchronously. The result arrives only in the
     * callback, and a network failure is just logged.
     */
    private void sendData() {
        if(mAPI == null)
            return;

        UnitStatusUpdate update = new UnitStatusUpdate(CoreApp.getCore().getDeviceUUID());
        update.location = mLocation;

        Call<Void> call = mAPI.setStatus(update);
        call.enqueue(new Callback<Void>()
        {
            @Override
            public void onFailure(Call<Void> request, Throwable t)
            {
                Logger.e("get.sendData", t);
            }

            @Override
            public void onResponse(Call<Void> request, Response<Void> response)
            {
                if (!response.isSuccessful())
                {
                    Logger.e(LOG_TAG + " get.sendData", response);
                    int code = response.code();
                    // Example: a 401 or 403 reply drops the token and stops tracking, a 409 goes
                    // to onWrongDevice, and any other error code such as 500 is only logged.
                    if (HttpURLConnection.HTTP_FORBIDDEN == code ||
                            HttpURLConnection.HTTP_UNAUTHORIZED == code)
                        notifyTokenInvalidated(GroupUnitGeoTrackerDelegate.this);
                    else if (HttpURLConnection.HTTP_CONFLICT == code)
                        notifyWrongDevice(GroupUnitGeoTrackerDelegate.this);

                    return;
                }

                Logger.d(LOG_TAG + " get.sendData", "Location was sent");
            }
        });
    }

    /**
     * Removing this listener from GeoState is the only step here. The stored token is left
     * untouched.
     */
    private void stopSelf()
    {
        CoreApp core = CoreApp.getCore();
        core.getGeo().remove(this);
    }

    @Override
    public void positionUpdated(GeoLocation location)
    {
        Logger.d(LOG_TAG, "New location: lat: " + location.getLatitude() + ", lon: " + location.getLongitude() +
                ", time: " + location.getTime() + ", acc: " + location.getAccuracy());
        // mLocation changes only when a position is sent, so each new position is compared with
        // the last one sent, not the last one received.
        if(GeoLocationEx.locationCloseEnough(location, mLocation))
        {
            Logger.d(LOG_TAG, "New location was ignored: same position and not enough time has passed");
            return;
        }

        mLocation = location;
        sendData();
    }
}
