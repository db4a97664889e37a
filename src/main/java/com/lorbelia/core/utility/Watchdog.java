/*
 * Hourly wake-up alarm whose broadcast lands in this receiver, which hands each delivery to the
 * app core's onWatchDog. enable, disable and force all build the same PendingIntent from this
 * class and request code 1, so they act on one alarm intent.
 */
package com.lorbelia.core.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorbelia.core.CoreApp;

public class Watchdog extends BroadcastReceiver {
    private static PendingIntent getPendingIntent(Context context) {
        Intent alarmIntent = new Intent(context, Watchdog.class);
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent and makes a new one on each
        // call.
        return PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void disable(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }
        alarmMgr.cancel(getPendingIntent(context));
    }

    public static void enable(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }
        PendingIntent alarmPendingIntent = getPendingIntent(context);
        // The first delivery is due right away and then about hourly; the exact times are left to
        // the system.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR,
                alarmPendingIntent);
    }

    public static void force(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }
        // On Android versions before M, force schedules nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                    getPendingIntent(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CoreApp.getCore().onWatchDog();
    }
}
