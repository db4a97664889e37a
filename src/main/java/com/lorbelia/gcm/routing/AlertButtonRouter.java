/*
 * Turns an alert-button or Event-type push into an EventBus event, notification 102 and, for an
 * active alert raised by another device, a full-screen alert. handlePushMessage filters by type
 * and parses an Alert; notify picks sound and channel, posts the notification and may launch the
 * full-screen screen; prepareIntent puts the same routing bundle on both intents.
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
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.notifications.model.Message;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.FullscreenAlertActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.alert.fragments.AlertMapFragment;
import com.lorbelia.utility.UI;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

public class AlertButtonRouter {
    public static final String SERVICE_ID = "com.lorbelia.alert";
    private static final String EVENT_TYPE = "alarmButton";

    /**
     * Returns true only when notify ran; a type matching neither rule, a payload Gson turns into
     * null, or a JsonSyntaxException, which is logged with the payload, all give false.
     */
    public static boolean handlePushMessage(Context context, Message message) {
        Gson gson = APIFactory.getUpperCamelCaseGSON();

        try {
            // Accepts the exact type alarmButton or any type beginning with Event, so a type such
            // as EventStart passes while Alarm does not.
            if (EVENT_TYPE.equals(message.messageFull.type) || message.messageFull.type.startsWith("Event")) {
                Alert alert = gson.fromJson(message.messageFull.payload, Alert.class);
                if (alert == null) return false;

                EventBus.getDefault().post(alert);
                return notify(context, message, alert);
            }

        } catch (JsonSyntaxException ex) {
            Logger.e("AlertButton Failed to parse " + message.messageFull.payload, ex);
        }

        return false;
    }

    private static boolean notify(Context context, Message message, Alert alert) {
        Intent resultIntent = new Intent(context, LauncherActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        prepareIntent(resultIntent, alert, message);
        // The alert-button and group-alarm routers use request code 0 for the same target
        // activity, so they share one PendingIntent as they share notification 102.
        // FLAG_UPDATE_CURRENT gives it the routing data of the notification now shown.
        PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // An alert that is not active now is treated as silent: primary channel, default
        // notification sound and no full-screen alert.
        boolean isSilent = !alert.isActiveNow();
        String uuid = CoreApp.getCore().getDeviceUUID();
        String device = alert.getDevice();

        // The alert was raised from this device
        boolean isOwner = device != null && device.contains(uuid);

        // Silent alerts get the system notification sound, active ones the bundled alarm sound; on
        // Android O and later the channel's own sound takes precedence over setSound.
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
        service.notify(102, builder.build());

        // The full-screen alert is skipped for silent alerts and for alerts this device raised
        // itself, so the raising device gets only the notification.
        if (!isSilent && !isOwner) {
            Intent alertIntent = new Intent(context, FullscreenAlertActivity.class);
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            prepareIntent(alertIntent, alert, message);
            FullscreenAlertActivity.show(context, alertIntent, context.getString(R.string.page_alert), message.messageShort);
        }
        return true;
    }

    /**
     * Both intents carry the same bundle under LauncherActivity.sRoutingData: the fragment class
     * to open and the raw payload JSON under AlertJson, not the parsed Alert.
     */
    private static void prepareIntent(Intent intent, Alert alert, Message message) {
        Bundle routingData = new Bundle();
        routingData.putString(MainActivity.sFragmentClassExtra, AlertMapFragment.class.getName());

        routingData.putString("AlertJson", message.messageFull.payload);
        intent.putExtra(LauncherActivity.sRoutingData, routingData);

    }
}
