/*
 * Runs device location tracking as a lifecycle-aware service, in the foreground on Android O and
 * later. It forwards each fix into the shared GeoState and onto the default EventBus. onCreate
 * builds a fused provider and observes GeoState, so the service stops itself once GeoState has no
 * subscribers. The static helpers start it only while subscribers exist, and every start command
 * restarts the provider subscription and requests a look-around. When the service is destroyed
 * while tracking is still required, it arms a 5-second alarm that relaunches it.
 */
package com.lorbelia.core.controllers.geo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.geo.events.LocationUpdated;
import com.lorbelia.core.controllers.geo.model.GeoState;
import com.lorbelia.core.controllers.geo.providers.FusedLocationProvider;
import com.lorbelia.core.controllers.geo.providers.ILocationTracker;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.core.utility.OS;
import com.lorbelia.core.utility.logging.Logger;
import com.google.android.gms.location.LocationRequest;

import org.greenrobot.eventbus.EventBus;

public class GeoTrackService extends LifecycleService implements ILocationTracker.IListener, Observer<GeoState> {

    /**
     * Intent actions set by the static helpers and by the restart alarm; onStartCommand does the
     * same work for either.
     */
    public final static String sCMD_LOOK_AROUND = "CMD_LOOK_AROUND";
    public final static String sCMD_RESUBSCRIBE = "CMD_RESUBSCRIBE";

    private final static String TAG = GeoTrackService.class.getSimpleName();

    private ILocationTracker mLocationTracker;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Requested update interval of 2 minutes; the fastest accepted interval is half of it, 60000
     * ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 120000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * getService is package-private, so only code in this package can reach the service instance
     * through the binder.
     */
    public class LocalBinder extends Binder {
        GeoTrackService getService() {
            return GeoTrackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later, a service launched with startForegroundService must call startForeground
        // promptly, hence the notification with id 103 here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(103, buildNotification());

        mLocationTracker = new FusedLocationProvider(this, this, UPDATE_INTERVAL_IN_MILLISECONDS, FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        GeoState geo = CoreApp.getCore().getGeo();
        // The service is the lifecycle owner, so the observation lasts only as long as the
        // service; onChanged stops the service when subscribers run out.
        geo.observe(this, this);
        mLocationTracker.start();
        Log.i(TAG, "Geo service started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d(TAG, "Service is being destroyed");

        if (mLocationTracker != null)
            mLocationTracker.stop();

        stopForeground(true);

        GeoState geo = CoreApp.getCore().getGeo();
        // The service still has to run if GeoState has subscribers, or if this device is set to be
        // tracked and the track-service token is stored.
        boolean shallRun = geo.hasSubscribers();

        if (!shallRun) {
            Preferences preferences = CoreApp.getCore().getPreferences();
            if (preferences.getTrackThisDevice() && preferences.hasToken(GeoTrackerDelegate.GEO_TRACK_SERVICE_TOKEN)) {
                shallRun = true;
            }
        }

        if (!shallRun)
            return;

        Logger.d(TAG, "Service is being destroyed while it must run, scheduling restart");
        scheduleRestart();
    }


    /*
    Entry points
     */
    @Override
    public int onStartCommand(Intent intent
            , int flags
            , int startId) {
        super.onStartCommand(intent, flags, startId);

        // Every start, whatever its action, re-creates the provider subscription and then asks for
        // a look-around. START_STICKY asks the system to recreate the service if it is killed.
        resubscribe();
        lookAround();
        return START_STICKY;
    }

    private void lookAround() {
        if (mLocationTracker != null)
            mLocationTracker.lookAround();
    }

    private void resubscribe() {
        if (mLocationTracker != null) {
            mLocationTracker.stop();
            mLocationTracker.start();
        }
    }

    /*
    External callbacks
     */

    @Override
    public void positionUpdated(Location event) {
        // The fix's own timestamp is replaced by the current wall-clock time before it is
        // published.
        event.setTime(System.currentTimeMillis());

        CoreApp.getCore().getGeo().publish(new GeoLocationEx(event));

        EventBus.getDefault().post(new LocationUpdated(event));
    }

    @Override
    public void locationProviderUpdated() {

    }

    @Override
    public void onChanged(GeoState geo) {
        if (!geo.hasSubscribers())
            stopSelf();
    }

    /*
    static helpers
     */
    public static boolean lookAround(Context context) {
        if (!checkStart(context))
            return false;

        // checkStart has already sent a plain start intent, so the service receives two start
        // commands: that one and this one with an action.
        Intent intent = new Intent(context, GeoTrackService.class);
        intent.setAction(sCMD_LOOK_AROUND);
        ContextCompat.startForegroundService(context, intent);
        return true;
    }

    public static boolean resubscribe(Context context) {
        if (!checkStart(context))
            return false;

        Intent intent = new Intent(context, GeoTrackService.class);
        intent.setAction(sCMD_RESUBSCRIBE);
        ContextCompat.startForegroundService(context, intent);
        return true;
    }

    /**
     * Starts the service only while GeoState has subscribers and returns whether it did so, using
     * the application context rather than the caller's.
     */
    public static boolean checkStart(Context context) {
        GeoState geo = CoreApp.getCore().getGeo();
        boolean shouldStart = geo.hasSubscribers();

        if (!shouldStart)
            return false;

        context = context.getApplicationContext();
        Intent serviceIntent = new Intent(context, GeoTrackService.class);
        ContextCompat.startForegroundService(context, serviceIntent);

        return true;
    }


    /*
    Helper methods
     */
    public static String createGeoID(String tag) {
        // Builds an id of the form tag@deviceName@deviceUUID, for example "geo@device@uuid" for
        // the tag "geo".
        StringBuilder uid = new StringBuilder();
        uid.append(tag);
        uid.append("@");
        uid.append(OS.getDeviceName());
        uid.append("@");
        uid.append(CoreApp.getCore().getDeviceUUID());
        return uid.toString();
    }

    private Notification buildNotification() {
        CoreApp core = CoreApp.getCore();
        return core.buildGeoNotification();
    }

    private void scheduleRestart() {
        Intent restartService = new Intent(getApplicationContext(),
                GeoTrackService.class);
        restartService.setAction(sCMD_LOOK_AROUND);

        // FLAG_ONE_SHOT with request code 1 makes this pending intent usable once. The alarm below
        // fires it 5000 ms of elapsed realtime from now, waking the device, and delivers the
        // look-around action.
        PendingIntent restartServicePending =
                PendingIntent.getService(this
                        , 1
                        , restartService
                        , PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5000,
                restartServicePending);
    }

    @Override
    public void onTaskRemoved(Intent restartService) {
        // Removing the app's task also arms the 5-second restart alarm, whether or not there are
        // subscribers.
        scheduleRestart();

        super.onTaskRemoved(restartService);
    }
}
