/*
 * Uploads this device's positions to the geo API under a stored master token. It is a GeoState
 * listener that exists only while device tracking is enabled. The static create and enable methods
 * reuse the first registered delegate instead of adding another, and they keep the stored token in
 * step with it. Each accepted position is buffered, and sendData pushes up to 100 buffered points
 * per request, one request at a time. Success drains the buffer and sends again, other errors back
 * off, and 401 or 403 drop the token and unregister the listener.
 */
package com.lorbelia.core.controllers.geo;

import com.lorbelia.api.APIFactory;
import com.lorbelia.api.geo.Constants;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.geo.model.GeoState;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.core.utility.logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class GeoTrackerDelegate extends IGeoListener {
    private static final String TAG = "GeoTrackerDelegate";

    public static final String GEO_TRACK_SERVICE_TOKEN = "GeoTrackService";

    /**
     * Positions waiting to be uploaded; they stay here until a request carrying them succeeds.
     */
    private List<GeoLocation> mBuffer = new ArrayList<>();
    private MasterToken mToken;
    private GeoAPI mAPI;
    private GeoLocation mLocation;
    /**
     * mSending allows only one request in flight. mDelay is the wall-clock time before which no
     * send starts, and mRetries counts failures since the last success.
     */
    private boolean mSending;
    private long mDelay = 0;
    private int mRetries;

    public static IGeoListener create() {
        CoreApp core = CoreApp.getCore();
        Preferences preferences = core.getPreferences();
        if (!preferences.getTrackThisDevice())
            return null;
        // When tracking is enabled but no token can be restored, the stored entry is cleared and
        // no tracker is created.
        MasterTokenEx token = preferences.restoreToken(GEO_TRACK_SERVICE_TOKEN);
        if (null == token) {
            preferences.forgetToken(GEO_TRACK_SERVICE_TOKEN);
            return null;
        }

        GeoState geo = core.getGeo();
        GeoTrackerDelegate tracker = geo.findFirstByType(GeoTrackerDelegate.class);

        // An already registered delegate only receives the new token, so repeated calls do not
        // register a second one.
        if (tracker != null)
            tracker.setToken(token);
        else {
            tracker = new GeoTrackerDelegate(token);
            geo.add(tracker);
        }
        return tracker;
    }

    public static void disable() {
        CoreApp core = CoreApp.getCore();
        core.getPreferences().forgetToken(GEO_TRACK_SERVICE_TOKEN);
        GeoState geo = core.getGeo();
        GeoTrackerDelegate tracker = geo.findFirstByType(GeoTrackerDelegate.class);
        if (null != tracker)
            tracker.stopSelf();
    }

    public static void enable(Token token) {
        CoreApp core = CoreApp.getCore();
        Preferences preferences = core.getPreferences();
        preferences.storeToken(GEO_TRACK_SERVICE_TOKEN, new MasterToken(token));
        GeoState geo = core.getGeo();
        GeoTrackerDelegate tracker = geo.findFirstByType(GeoTrackerDelegate.class);
        // With no delegate yet, create reads back the token just stored and registers a new
        // delegate. The service is then started if GeoState has subscribers.
        if (tracker == null)
            create();
        else
            tracker.setToken(new MasterTokenEx(token));

        GeoTrackService.checkStart(core);
    }


    private GeoTrackerDelegate(MasterToken token) {
        mToken = token;

        APIFactory factory = CoreApp.getCore().getAPIFactory();
        Logger.d("GeoTracker", "Creating API");
        mAPI = factory.create(GeoAPI.class, Constants.Geo.getGeoApi(), mToken);
        mSending = false;
    }

    @Override
    public void positionUpdated(GeoLocation location) {
        Logger.d(TAG, "New location: lat: " + location.getLatitude()
                + ", lon: " + location.getLongitude()
                + ", time: " + location.getTime()
                + ", acc: " + location.getAccuracy());

        // A position that GeoLocationEx judges close enough to the last accepted one is dropped
        // without buffering.
        if (GeoLocationEx.locationCloseEnough(location, mLocation)) {
            Logger.d(TAG, "New location was ignored: same position and not enough time has passed");
            return;
        }
        mLocation = location;
        mBuffer.add(location);
        sendData();
    }

    private void setToken(MasterTokenEx token) {
        mToken.assign(token);
    }

    private void stopSelf() {
        CoreApp.getCore().getGeo().remove(this);
    }

    private void onTokenInvalidated() {
        Logger.d(GeoTrackService.class.getSimpleName(), "Token was invalidated");
        CoreApp core = CoreApp.getCore();
        core.getPreferences().forgetToken(GEO_TRACK_SERVICE_TOKEN);
        core.onTokenInvalidated(GEO_TRACK_SERVICE_TOKEN);
        stopSelf();
    }

    private void sendData() {
        GeoAPI api = mAPI;
        if (api == null)
            return;
        if (mBuffer.isEmpty())
            return;

        if (mSending)
            return;
        // While backing off, new positions only accumulate. Nothing retries on a timer, so the
        // next send attempt comes with the first accepted position after mDelay passes.
        if (mDelay > System.currentTimeMillis())
            return;

        mSending = true;
        // Copies the buffer so that points added while the request is in flight are not part of
        // this batch. For example, 130 buffered points go out as 100, and the other 30 follow in
        // the next round.
        final List<GeoLocation> toSend = new ArrayList(mBuffer);
        if (toSend.size() > 100)
            toSend.subList(100, toSend.size()).clear(); // do not send more than 100 elements at once

        api.sendPosition(toSend).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.e("get.sendData", response);
                    int code = response.code();
                    // A 401 or 403 response means the token is no longer accepted, so it is
                    // forgotten and the delegate unregisters instead of retrying.
                    if (403 == code || 401 == code)
                        onTokenInvalidated();
                    else
                        delay();
                    mSending = false;
                    return;
                }

                Logger.d("get.sendData", toSend.size() + " points was sent");
                mBuffer.removeAll(toSend);
                mSending = false;
                mRetries = 0;
                // Sends again at once, so a buffer of more than 100 points drains batch by batch.
                sendData();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable thr) {
                mSending = false;
                delay();
                Logger.e("get.sendData", thr);
            }

            private void delay() {
                // The back-off grows one minute per consecutive failure, capped at five minutes.
                // The first failure waits 60000 ms, the third 180000 ms, and the fifth and later
                // 300000 ms.
                ++mRetries;
                long m =  60 * 1000; // 1 minute
                m *= Math.min(mRetries, 5); // max 5 minutes
                mDelay = System.currentTimeMillis() + m;
            }
        });
    }
}
