/*
 * Runs as a foreground service that turns a stored or supplied token into an alert API, keeps a
 * heartbeat going every three hours and lets the user raise an alert by toggling the screen
 * several times quickly. tryStart stores or restores the token and starts the service with it;
 * onStartCommand builds the API, schedules the heartbeat and shows the notification. Screen on and
 * off broadcasts feed onBroadcast, which counts fast toggles and calls triggerAlert. The service
 * holds at most one AlertSender: triggerAlert returns an unfinished one, or else disposes the old
 * one and starts a new one, unless an interceptor is set to take the trigger instead.
 */
package com.lorbelia.core.controllers.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.alert.Constants;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.api.alert.model.AlertHeartbeat;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.geo.GeoTrackService;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.core.utility.logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * In-process binding hands callers the service instance itself, so they call triggerAlert,
     * cancelAlert and the other methods directly.
     */
    public class LocalBinder extends Binder {
        public AlertService getService() {
            return AlertService.this;
        }
    }

    private static final String sTAG = "AlertService";
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, so a heartbeat goes out every three hours.
     */
    private static final long sHEARTBEAT_DELAY = 3 * 60 * 60 * 1000L;
    /**
     * Largest gap in ms between two screen toggles that still counts them as one sequence.
     */
    private static final long sMAX_DELAY = 1300;
    private final IBinder mBinder;
    /**
     * Time of the last counted toggle; it starts at 0 and is set to -1 after a trigger, so the
     * next toggle always starts a new sequence.
     */
    private long mLast;
    private int mScreenToggleCount;
    private AlertSender mAlertSender;
    private AlertAPI mAPI;
    private Handler mHandler;
    /**
     * A single Runnable instance, so removeCallbacks can find and drop the pending heartbeat post.
     */
    private Runnable mHeartBeat = () -> heartBeat();
    public static final String ALERT_TOKEN_KEY = "AlertAPI";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(intent);
        }
    };

    /**
     * When set, every trigger goes to this interceptor and no sender is created.
     */
    private IInterceptor mInterceptor;

    public AlertService() {
        mBinder = new LocalBinder();
    }

    private Notification buildNotification() {
        return CoreApp.getCore().buildAlertNotification();
    }

    /**
     * Builds a handle from the application constant and a device id derived from the push token
     * through GeoTrackService.createGeoID.
     */
    public static AlertHandle createAlertHandle(String pushToken) {
        AlertHandle handle = new AlertHandle();
        handle.setApplication(Constants.ALERT_APPLICATION);
        handle.setDevice(createAlertID(pushToken));
        return handle;
    }

    public static String createAlertID(String pushToken) {
        return GeoTrackService.createGeoID(pushToken);
    }

    /**
     * Forgets the stored token, so a later tryStart(null) finds none, and then stops the service.
     */
    public static void disable() {
        CoreApp core = CoreApp.getCore();
        Preferences preferences = core.getPreferences();
        preferences.forgetToken(ALERT_TOKEN_KEY);
        core.stopService(new Intent(core, AlertService.class));
    }

    private Preferences getPreferences() {
        return CoreApp.getCore().getPreferences();
    }

    /**
     * Does nothing without an API; every response or failure reschedules the next beat, so the
     * chain keeps running, and failures are reported to the core.
     */
    private void heartBeat() {
        if (mAPI == null)
            return;
        mAPI.heartBeat(new AlertHeartbeat()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.e("AlertServiceHeartbeat", response);
                    onHeartBeatFail();
                }
                scheduleHB();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.e("AlertServiceHeartbeat", t);
                onHeartBeatFail();
                scheduleHB();
            }
        });
    }

    /**
     * Only screen on and off broadcasts are handled, and only while the power-button option is on;
     * each one counts as one toggle.
     */
    private void onBroadcast(Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_SCREEN_ON.equals(action) &&
                !Intent.ACTION_SCREEN_OFF.equals(action)) {
            return;
        }
        Preferences preferences = getPreferences();
        if (!preferences.getAlertEnablePowerButton()) {
            return;
        }
        int count = preferences.getAlertPowerButtonCount();
        long now = System.currentTimeMillis();
        // With three required toggles, events at 0, 900 and 1700 ms trigger because each gap stays
        // under 1300 ms, while a 1400 ms gap restarts the count at 1.
        if (mLast + sMAX_DELAY < now) {
            mScreenToggleCount = 0;
        }
        ++mScreenToggleCount;
        mLast = now;
        if (mScreenToggleCount >= count) {
            // -1 forces the next toggle to reset the count, so the toggles that just triggered
            // cannot count toward another alert.
            mLast = -1;
            mScreenToggleCount = 0;
            // Power-button alerts send at once, with the reason "hidden".
            triggerAlert(true, "hidden");
        }
    }

    private void onHeartBeatFail() {
        CoreApp.getCore().onHeartBeatFail(ALERT_TOKEN_KEY);
    }

    /**
     * Removing before posting keeps at most one heartbeat pending.
     */
    private void scheduleHB() {
        if (mHandler == null)
            return;
        mHandler.removeCallbacks(mHeartBeat);
        mHandler.postDelayed(mHeartBeat, sHEARTBEAT_DELAY);
    }

    /**
     * A non-null token is stored and then used, while null falls back to the stored one; a missing
     * or invalid token returns false without starting the service.
     */
    public static boolean tryStart(MasterTokenEx token) {
        CoreApp core = CoreApp.getCore();
        Preferences preferences = core.getPreferences();
        if (token == null) {
            token = preferences.restoreToken(ALERT_TOKEN_KEY);
            Logger.d(sTAG, token == null ? "No token stored" : "Found stored token");
        } else {
            Logger.d(sTAG, "Storing token");
            preferences.storeToken(ALERT_TOKEN_KEY, token);
        }
        if (token == null || !token.isValid()) {
            Logger.d(sTAG, token == null
                    ? "No token stored or provided to tryStart, quitting"
                    : "Token is invalid, quitting");
            return false;
        }
        // The service is started in the foreground, which is why onStartCommand calls
        // startForeground on API 26 and above.
        ContextCompat.startForegroundService(
                core,
                new Intent(core, AlertService.class).putExtra(
                        "token",
                        token));
        return true;
    }

    /**
     * Vibrates for 500 ms, using VibrationEffect on API 26 and above and the plain duration
     * overload below that.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(
                Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(
                    500,
                    VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Dropping the reference after cancel lets the next trigger create a fresh sender.
     */
    public synchronized void cancelAlert() {
        if (mAlertSender != null) {
            mAlertSender.cancel();
        }
        mAlertSender = null;
    }

    public synchronized AlertSender getAlertSender() {
        return mAlertSender;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
        // is registered here and unregistered in onDestroy.
        getPreferences().getPrefs().registerOnSharedPreferenceChangeListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Undoes the registrations made in onCreate and drops the pending heartbeat; the sender is
     * disposed, which does not reset an alert held by the server.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mHeartBeat);
        }
        unregisterReceiver(mReceiver);
        stopForeground(true);
        getPreferences().getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        if (mAlertSender != null) {
            mAlertSender.dispose();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Follows the same rule as onStartCommand: on API 26 and above the service always stays in
        // the foreground, while older versions follow the preference.
        if ("alert_show_notification".equals(key)) {
            Preferences preferences = getPreferences();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ||
                    preferences.getAlertShowNotification()) {
                startForeground(101, buildNotification());
            } else {
                stopForeground(true);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Under START_STICKY, a restart after the process was killed delivers a null intent;
            // the current state is kept and nothing is rebuilt.
            return START_STICKY;
        }
        MasterTokenEx token = intent.getParcelableExtra("token");
        if (token == null) {
            Logger.d(sTAG, "No token passed to onStartCommand, stopping");
            stopSelf();
            return START_STICKY;
        }
        Logger.d(sTAG, "Alert token received");
        CoreApp core = CoreApp.getCore();
        // The handler is created only on the first start that yields an API, so a later start
        // reuses it.
        mAPI = core.getAPIFactory().create(AlertAPI.class, Constants.getAlertApi(), token);
        // The handler exists only when create returned an API. Otherwise scheduleHB stays a no-op.
        // A later start keeps the handler, so scheduleHB and onDestroy can remove what it posted.
        if (mAPI != null) {
            if (mHandler == null)
                mHandler = new Handler(getMainLooper());
            scheduleHB();
        }
        Preferences preferences = core.getPreferences();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ||
                preferences.getAlertShowNotification()) {
            // On API 26 and above the notification is shown regardless of the preference, because
            // the service was started with startForegroundService.
            startForeground(101, buildNotification());
        }
        // When the preference is on, the same notification id 101 is also posted through
        // NotificationManager.
        if (preferences.getAlertShowNotification()) {
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(101, buildNotification());
        }
        return START_STICKY;
    }

    /**
     * Wraps an alert that already exists in a sender without starting it, so no thread, location
     * updates or beacon run.
     */
    public synchronized void set(Alert value) {
        mAlertSender = new AlertSender(this, mAPI, value);
    }

    public void setInterceptor(IInterceptor value) {
        mInterceptor = value;
    }

    /**
     * When now is true the delay is 0; otherwise it comes from the alert delay preference.
     * Repeated triggers return the unfinished sender instead of raising a second alert.
     */
    public synchronized AlertSender triggerAlert(boolean now, String reason) {
        if (mInterceptor != null) {
            vibrate();
            mInterceptor.onTriggered();
            return null;
        }
        if (mAlertSender != null && !mAlertSender.isComplete()) {
            return mAlertSender;
        }
        // A finished sender is disposed before it is replaced, stopping its beacon and location
        // updates.
        if (mAlertSender != null) {
            mAlertSender.dispose();
        }
        vibrate();
        Preferences preferences = getPreferences();
        long delay = now ? 0 : preferences.getAlertDelay();
        mAlertSender = new AlertSender(this, mAPI, reason, delay);
        mAlertSender.start();
        return mAlertSender;
    }

    public interface IInterceptor {
        void onTriggered();
    }
}
