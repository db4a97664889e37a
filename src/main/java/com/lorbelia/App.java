/*
 * Sets up process-wide state when the application is created and keeps it for the life of the
 * process. onCreate stores the static instance, installs the crash handler, creates preferences
 * and the API factory, and then runs onBootup for logging, notification channels and service start
 * checks. Geo state, controllers and security are created lazily by synchronized getters on first
 * use. The class also builds the ongoing notifications for the alert and geo services. When the
 * alert API misses a heartbeat, it shows an error that routes to the alert check screen.
 */
package com.lorbelia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lorbelia.api.APIFactory;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.controllers.groups.GroupUnitGeoTrackerDelegate;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.alert.AlertService;
import com.lorbelia.core.controllers.geo.GeoTrackService;
import com.lorbelia.core.controllers.geo.GeoTrackerDelegate;
import com.lorbelia.core.controllers.geo.model.GeoController;
import com.lorbelia.core.controllers.geo.model.GeoState;
import com.lorbelia.core.controllers.groups.GroupsController;
import com.lorbelia.core.controllers.security.Security;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.core.utility.reporting.TopExceptionHandler;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.AlertSendActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.alert.fragments.AlertCheckFragment;
import com.lorbelia.utility.UI;


public class App extends CoreApp {
    public static final String PRIMARY_CHANNEL = "default";
    public static final String ALERT_TOGGLE_CHANNEL = "alert_toggle";
    public static final String ALERT_CHANNEL = "alert";
    public static final String LOW_CHANNEL = "low";

    /**
     * Assigned in onCreate and cleared in onTerminate, so get() returns null outside that span.
     */
    private static App gApp;
    private static final boolean sUseCustomKeyStore = false;

    private Account mAccount;
    private GeoState mGeoState;
    private APIFactory mAPIFactory;
    private Preferences mPreferences;
    private Security mSecurity;
    private GeoController mGeoController;
    private GroupsController mGroupsController;
    private NotificationManager mNotificationManager;

    public static App get() {
        return gApp;
    }

    /**
     * Caches the system service on first call. This getter is not synchronized, but every call
     * returns the same system service.
     */
    private NotificationManager getNManager() {
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        return mNotificationManager;
    }

    @Override
    public Notification buildAlertNotification() {
        // Tapping the notification opens AlertSendActivity. The geo notification also uses request
        // code 0, but it targets a different activity, so the two PendingIntents stay separate.
        Intent notificationIntent = new Intent(this, AlertSendActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posts on ALERT_TOGGLE_CHANNEL, which is created silent. The null sound, the zero-length
        // vibration and setOnlyAlertOnce keep the notification quiet when it is rebuilt on
        // versions without channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ALERT_TOGGLE_CHANNEL)
                .setContentIntent(pendingIntent)
                .setContentTitle(getText(R.string.msg_alert_running))
                .setContentText(getText(R.string.msg_alert_running_hint))
                .setTicker(getText(R.string.msg_alert_running))
                .setSound(null)
                .setShowWhen(false)
                .setOngoing(true)
                .setColorized(true)
                .setColor(Color.RED)
                .setVibrate(new long[] { 0L })
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_event_alert)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_event_alert));

        // The category is set only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setCategory(Notification.CATEGORY_SERVICE);

        return builder.build();
    }

    @Override
    public Notification buildGeoNotification() {
        Intent notificationIntent = new Intent(this, LauncherActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posts on LOW_CHANNEL, which is created with low importance and no lights, sound,
        // vibration or badge.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, LOW_CHANNEL)
                .setContentIntent(pendingIntent)
                .setContentTitle(getText(R.string.page_geo))
                .setTicker(getText(R.string.page_geo))
                .setSound(null)
                .setVibrate(new long[] { 0L })
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(true)
                .setColorized(true)
                .setColor(Color.BLACK)
                .setSmallIcon(R.drawable.ic_geo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_geo));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setCategory(Notification.CATEGORY_SERVICE);
        return builder.build();
    }

    @Override
    public APIFactory getAPIFactory() {
        return mAPIFactory;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * The first call also runs both delegate create() methods. Because the method is synchronized,
     * that happens once even if threads call it at the same time.
     */
    @Override
    public synchronized GeoState getGeo() {
        if (mGeoState == null) {
            mGeoState = new GeoState();
            GeoTrackerDelegate.create();
            GroupUnitGeoTrackerDelegate.create();
        }
        return mGeoState;
    }

    public synchronized GeoController getGeoController() {
        if (mGeoController == null) {
            mGeoController = new GeoController();
        }
        return mGeoController;
    }

    public synchronized GroupsController getGroupsController() {
        if (mGroupsController == null) {
            mGroupsController = new GroupsController();
        }
        return mGroupsController;
    }

    /**
     * Takes the login from the factory's current token. If that is null or empty, it falls back to
     * the stored preference. It needs onCreate to have set mAPIFactory first.
     */
    public synchronized String getLogin() {
        String login = mAPIFactory.getLogin();
        if (TextUtils.isEmpty(login))
            login = getPreferences().getLogin();
        return login;
    }

    @Override
    public Preferences getPreferences() {
        return mPreferences;
    }

    public synchronized Security getSecurity() {
        if (mSecurity == null)
            mSecurity = new Security();
        return mSecurity;
    }

    /**
     * Returns at once below API 26, because channels exist only from then on. For a channel id
     * that already exists, the system keeps the user's sound and importance settings instead of
     * applying these again.
     */
    public void initNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationChannel mChannel = new NotificationChannel(PRIMARY_CHANNEL,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

        mChannel.setLightColor(Color.GREEN);
        mChannel.setShowBadge(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNManager().createNotificationChannel(mChannel);

        NotificationChannel cChannel = new NotificationChannel(ALERT_TOGGLE_CHANNEL, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        cChannel.setShowBadge(false);
        cChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        cChannel.setSound(null, null);
        getNManager().createNotificationChannel(cChannel);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_ALARM)
                .build();

        NotificationChannel aChannel = new NotificationChannel(ALERT_CHANNEL, getString(R.string.page_alert),
                NotificationManager.IMPORTANCE_HIGH);
        aChannel.enableLights(true);
        aChannel.setLightColor(Color.RED);
        aChannel.enableVibration(true);
        aChannel.setShowBadge(true);
        // The sound comes from the raw alarm resource, addressed by package name and resource id.
        // The pattern waits 0 ms, then vibrates 1000 ms, pauses 500 ms and vibrates 1000 ms.
        aChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm), audioAttributes);
        aChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
        aChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNManager().createNotificationChannel(aChannel);

        NotificationChannel gChannel = new NotificationChannel(LOW_CHANNEL, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);
        gChannel.enableLights(false);
        gChannel.setSound(null, null);
        gChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        gChannel.enableVibration(false);
        gChannel.setShowBadge(false);
        getNManager().createNotificationChannel(gChannel);
    }

    /**
     * Order matters here. The log level is read from preferences, so mPreferences must already
     * exist. Logger.enable reads the static instance, so gApp must be set before this runs.
     */
    public void onBootup() {
        int loglevel = mPreferences.getLogLevel();
        Logger.enable(get(), loglevel);
        initNotificationChannel();
        GeoTrackService.checkStart(this);
        AlertService.tryStart(null);
    }

    @Override
    public void onCreate() {
        // gApp is set and the crash handler installed before anything else runs, so failures in
        // the later steps still reach the handler.
        super.onCreate();
        gApp = this;
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        mPreferences = new Preferences(this);
        mAPIFactory = new APIFactory();
        onBootup();
    }

    @Override
    public void onHeartBeatFail(String tag) {
        // Only the "AlertAPI" tag is handled; any other tag is ignored. The launcher receives a
        // bundle that names AlertCheckFragment. The same tag always yields the same hashCode, so
        // repeated failures pass the same value to displayError.
        if ("AlertAPI".equals(tag)) {
            Bundle rData = new Bundle();
            rData.putString(MainActivity.sFragmentClassExtra, AlertCheckFragment.class.getName());
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(LauncherActivity.sRoutingData, rData);
            UI.displayError(App.this, getString(R.string.msg_service_error), getString(R.string.msg_alert_heartbeat_missed), intent, tag.hashCode());
        }
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated process environments, never on
        // production devices.
        super.onTerminate();
        gApp = null;
    }

    public synchronized void setAccount(Account account) {
        this.mAccount = account;
    }
}
