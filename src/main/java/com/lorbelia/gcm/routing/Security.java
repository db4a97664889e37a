/*
 * Turns a security push of type Event into an EventBus event and, if the event dictionary allows
 * it, a notification that opens the event's security object. handlePushMessage parses with the
 * plain Gson instance and calls notify, which looks the event up in EventsDictionary, filters it,
 * picks an icon and posts the notification under an id derived from the event; prepareIntent
 * builds the routing bundle. These notifications use the default notification sound and launch no
 * full-screen alert.
 */
package com.lorbelia.gcm.routing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.lorbelia.App;
import com.lorbelia.Defines;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.notifications.model.Message;
import com.lorbelia.api.security.model.Event;
import com.lorbelia.api.security.model.EventDesc;
import com.lorbelia.api.security.model.PredefinedEventTypes;
import com.lorbelia.core.controllers.security.model.EventsDictionary;
import com.lorbelia.ui.login.LauncherActivity;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.ui.main.modules.security.fragments.SecurityObjectFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

public class Security {
    /**
     * Returns false for other types, a null parse result or a JsonSyntaxException, which is caught
     * with no logging; otherwise it returns whatever notify returns.
     */
    public static boolean handlePushMessage(Context context, Message message) {
        Gson gson = APIFactory.getGSON();

        try {

            if ("Event".equals(message.messageFull.type)) {
                Event event = gson.fromJson(message.messageFull.payload, Event.class);
                if (event != null) {
                    EventBus.getDefault().post(event);
                    return notify(context, message, event);
                }
            }

        } catch (JsonSyntaxException ex) {
        }

        return false;
    }

    private static boolean notify(Context context, Message message, Event event) {
        EventsDictionary dictionary = EventsDictionary.get();
        // With no dictionary loaded no description can be found, so nothing is shown and the push
        // is reported as unhandled.
        if (dictionary.isEmpty()) {
            return false;
        }

        EventDesc desc = dictionary.getEventDesc(event);
        if (desc == null) return false;

        PredefinedEventTypes predefined = PredefinedEventTypes.get(event);

        // An event whose description turns notification off and that is not a predefined type
        // counts as handled, returning true without showing anything.
        if (!desc.Notification && predefined == null) return true;

        Intent resultIntent = new Intent(context, LauncherActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        prepareIntent(resultIntent, event);
        // Example: ObjectId 5, Code 12, Q 1 gives 15013. Ids stay distinct per object only while
        // Code + Q is below 1000. The id is also the request code, so each notification keeps its
        // own extras and a tap opens its own object.
        int id = Defines.sNOTIFICATION_BASE_SECURITY + 1000 * event.ObjectId + event.Code + event.Q;
        PendingIntent pending = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri audioUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Predefined types get the info icon; others get the alert icon when the description marks
        // an alarm, and the warning icon otherwise.
        int icon_res;
        if (predefined != null) {
            icon_res = R.drawable.ic_event_info;

        } else {
            icon_res = desc.Alarm ? R.drawable.ic_event_alert : R.drawable.ic_event_warning;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon_res)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(message.messageShort)
                .setAutoCancel(true)
                .setSound(audioUri)
                .setContentIntent(pending);

        // Channels exist only from Android O; older versions have no channel and play the sound
        // set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(App.PRIMARY_CHANNEL);
        }

        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.notify(id, builder.build());

        return true;
    }

    private static void prepareIntent(Intent intent, Event event) {
        Bundle routingData = new Bundle();
        routingData.putString(MainActivity.sFragmentClassExtra, SecurityObjectFragment.class.getName());
        // Only the object id travels, so a tap opens SecurityObjectFragment for the event's object
        // rather than for the single event.
        routingData.putInt("object_id", event.ObjectId);
        intent.putExtra(LauncherActivity.sRoutingData, routingData);

    }
}
