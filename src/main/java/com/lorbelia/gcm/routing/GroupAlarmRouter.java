/*
 * Turns a group push of type Alarm into a GroupAlarm posted on EventBus, a notification in the
 * shared slot 102 and, when the alarm is active, a full-screen alert. handlePushMessage filters
 * and parses, notify picks sound and channel and builds both intents, and prepareIntent fills each
 * with the same routing bundle.
 */
package com.lorbelia.gcm.routing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.groups.model.GroupAlarm;
import com.lorbelia.api.notifications.model.Message;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.FullscreenAlertActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.groups.fragments.GroupsFragment;
import com.lorbelia.utility.UI;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

public class GroupAlarmRouter {
    /**
     * Public for callers to match a push's service id against; nothing in this class reads it.
     */
    public static final String SERVICE_ID = "com.lorbelia.group";
    private static final String EVENT_TYPE = "Alarm";

    /**
     * Returns true only when notify ran; a type other than Alarm, a null parse result or a
     * JsonSyntaxException, which is logged with the payload, gives false.
     */
    public static boolean handlePushMessage(Context context, Message message) {
        Gson gson = APIFactory.getUpperCamelCaseGSON();

        try {
            if (EVENT_TYPE.equals(message.messageFull.type)) {
                GroupAlarm alarm = gson.fromJson(message.messageFull.payload, GroupAlarm.class);
                if (alarm == null) return false;

                EventBus.getDefault().post(alarm);
                return notify(context, message, alarm);
            }

        } catch (JsonSyntaxException ex) {
            Logger.e("GroupAlarmRouter Failed to parse " + message.messageFull.payload, ex);
        }

        return false;
    }

    private static boolean notify(Context context, Message message, GroupAlarm alarm) {
        Intent resultIntent = new Intent(context, LauncherActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        prepareIntent(resultIntent, alarm, message);
        // This shares request code 0, the target activity and notification 102 with the
        // alert-button router. FLAG_UPDATE_CURRENT lets the newest push overwrite the routing
        // extras along with the notification it replaces.
        PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Active alarms use the alert channel with the bundled alarm sound from Utility; inactive
        // ones fall back to the primary channel and the default notification sound.
        boolean isSilent = !alarm.isActiveNow();
        Uri audioUri = Utility.getAlertSound(context, isSilent);
        Bitmap icon = UI.getBitmap(context, R.drawable.ic_event_alert);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, isSilent ? App.PRIMARY_CHANNEL : App.ALERT_CHANNEL)
                .setSmallIcon(R.drawable.ic_event_alert)
                .setLargeIcon(icon)
                .setContentTitle(message.messageShort)
                .setAutoCancel(true)
                .setSound(audioUri)
                .setContentIntent(pending);

        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under 102 replaces whatever alert-button or group notification is showing, so
        // only the newest of either stays visible.
        service.notify(102, builder.build());

        // No owner check here: every active group alarm opens the full-screen alert, titled with
        // the page_alert string.
        if (!isSilent) {
            Intent alertIntent = new Intent(context, FullscreenAlertActivity.class);
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            prepareIntent(alertIntent, alarm, message);
            FullscreenAlertActivity.show(context, alertIntent, context.getString(R.string.page_alert), message.messageShort);
        }
        return true;
    }

    /**
     * The bundle names GroupsFragment and carries the raw payload JSON under AlertJson, the same
     * key the alert-button router uses.
     */
    private static void prepareIntent(Intent intent, GroupAlarm alarm, Message message) {
        Bundle routingData = new Bundle();
        routingData.putString(MainActivity.sFragmentClassExtra, GroupsFragment.class.getName());

        routingData.putString("AlertJson", message.messageFull.payload);
        intent.putExtra(LauncherActivity.sRoutingData, routingData);

    }
}
