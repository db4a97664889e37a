/*
 * Turns a fleet push of type Alarm into an EventBus event, a per-location notification and, when
 * the alarm is active, a full-screen alert. handlePushMessage parses the payload into an Alert and
 * hands it to notify, which derives the notification id from the alert's geo id, picks sound and
 * channel, posts the notification and may launch the full-screen screen; prepareIntent adds the
 * routing bundle to both intents.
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
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.FullscreenAlertActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.kids.fragmends.KidsFragment;
import com.lorbelia.utility.UI;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

public class FleetRouter {
    public static final String SERVICE_ID = "com.lorbelia.fleet";

    private static final String EVENT_TYPE_ALERT = "Alarm";

    /**
     * Returns true only when notify ran; any other type, a null parse result or a
     * JsonSyntaxException, which is logged with the payload, gives false.
     */
    public static boolean handlePushMessage(Context context, Message message) {

        try {
            if (EVENT_TYPE_ALERT.equals(message.messageFull.type)) {
                Alert alert = APIFactory.getUpperCamelCaseGSON().fromJson(message.messageFull.payload, Alert.class);
                if (alert == null) return false;

                EventBus.getDefault().post(alert);
                return notify(context, message, alert);
            }

        } catch (JsonSyntaxException ex) {
            Logger.e("FleetRouter Failed to parse " + message.messageFull.payload, ex);
        }

        return false;
    }

    private static boolean notify(Context context, Message message, Alert alert) {
        Intent resultIntent = new Intent(context, LauncherActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        prepareIntent(resultIntent, alert);
        // hashCode may be negative, so ids span 29001 to 30999. The same geo id reuses one slot,
        // replacing its earlier notification. The id is also the request code, so each slot keeps
        // its own extras and a tap routes to that notification's alert.
        int id = 30000 + (alert.getGeoId().hashCode() % 1000);
        PendingIntent pending = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Silent when the alert is not active now or when the short text contains the fixed marker
        // substring; silent alarms use the primary channel, the default sound and no full-screen
        // alert.
        boolean isSilent = !alert.isActiveNow() || message.messageShort.contains("отмен");
        Uri audioUri = Utility.getAlertSound(context, isSilent);
        Bitmap icon = UI.getBitmap(context, R.drawable.ic_event_alert);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, isSilent ? App.PRIMARY_CHANNEL : App.ALERT_CHANNEL)
                .setSmallIcon(R.drawable.ic_event_alert)
                .setLargeIcon(icon)
                .setContentTitle(message.messageShort)
                .setContentText(alert.getDisplayName() != null ? alert.getDisplayName() : "")
                .setAutoCancel(true)
                .setSound(audioUri)
                .setContentIntent(pending);

        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.notify(id, builder.build());

        // Unlike the alert-button router there is no owner check: every non-silent fleet alarm
        // opens the full-screen alert, titled with the alert's display name.
        if (!isSilent) {
            Intent alertIntent = new Intent(context, FullscreenAlertActivity.class);
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            prepareIntent(alertIntent, alert);
            FullscreenAlertActivity.show(context, alertIntent, alert.getDisplayName(), message.messageShort);
        }
        return true;
    }

    /**
     * Routes to KidsFragment and passes the alert's id under ARG_OBJECT_ID, so the tap intent and
     * the full-screen intent open the same object.
     */
    private static void prepareIntent(Intent intent, Alert alert) {
        Bundle routingData = new Bundle();
        routingData.putString(MainActivity.sFragmentClassExtra, KidsFragment.class.getName());
        routingData.putString("ARG_OBJECT_ID", alert.getId());
        intent.putExtra(LauncherActivity.sRoutingData, routingData);

    }
}
