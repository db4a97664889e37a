/*
 * Receives Firebase data messages, builds a Message from the string map, reports delivery back to
 * the notifications API, and either hands the message to a router or posts a notification that
 * opens LauncherActivity. onMessageReceived passes the map to showNotification, which parses
 * numeric fields with getValue, acknowledges receipt through confirmReceived, decodes the
 * "messageFull" JSON with decodePayload and asks handlePayload whether a router took the message.
 * Token refreshes go through sendToken, which does nothing until a device token is stored. Network
 * calls run asynchronously, and their outcomes are only logged.
 */
package com.lorbelia.gcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.lorbelia.App
import com.lorbelia.R
import com.lorbelia.api.APIFactory
import com.lorbelia.api.notifications.Constants
import com.lorbelia.api.notifications.NotificationAPI
import com.lorbelia.api.notifications.model.Message
import com.lorbelia.api.notifications.model.MessageState
import com.lorbelia.app.model.DeviceToken
import com.lorbelia.core.utility.logging.Logger
import com.lorbelia.gcm.routing.AlertButtonRouter
import com.lorbelia.gcm.routing.FleetRouter
import com.lorbelia.gcm.routing.GroupAlarmRouter
import com.lorbelia.gcm.routing.Security
import com.lorbelia.ui.login.LauncherActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.google.gson.JsonSyntaxException

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.d(TAG, "From: " + remoteMessage.from)

        val data = remoteMessage.data

        showNotification(data)
    }

    private fun showNotification(data:Map<String, String>) {

        val pushIntent = Intent(this, LauncherActivity::class.java)
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Every notification uses request code 0 and the same intent, so the tap action does not
        // depend on the message.
        val pushPendingIntent = PendingIntent.getActivity(this, 0, pushIntent, PendingIntent.FLAG_ONE_SHOT)

        val message = Message()

        // If "id" is absent, the !! throws before "sentDate" is read, so both fields keep their
        // defaults. A non-numeric value such as "abc" ends the block the same way through
        // NumberFormatException.
        try {
            message.id = getValue(data, "id")!!
            message.sentDate = getValue(data, "sentDate")!!
        } catch (ignored: NullPointerException) {

        } catch (ignored: NumberFormatException) {

        }

        // Unlike id and sentDate, channelId is parsed outside the try, so a non-numeric value here
        // leaves the method with its NumberFormatException.
        message.channelId = getValue(data, "channelId")
        message.title = data["title"]
        message.messageMedium = data["messageMedium"]
        message.messageShort = data["messageShort"]
        message.sound = data["sound"]

        // Confirm we received the message
        if (0L != message.id && null != message.channelId)
            // The acknowledgement is skipped when id is still 0 or channelId is missing, for
            // example when the id failed to parse above.
            confirmReceived(message.id, message.channelId!!)


        val payload = data["messageFull"]
        if (null != payload) {
            message.messageFull = decodePayload(payload)
            // Let the routers handle messages with a payload
            if (null != message.messageFull && handlePayload(message)) {
                // A router that reports true has dealt with the message itself, so no default
                // notification is shown.
                return
            }
        }

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notification = NotificationCompat.Builder(this, App.PRIMARY_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentText(message.messageShort)
                .setContentTitle(message.title)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pushPendingIntent)
                .build()

        val pushNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 means each new default notification replaces the previous one rather than
        // stacking.
        pushNotificationManager.notify(0, notification)
    }

    /**
     * Returns true only when a router says it consumed the message. Type and payload must both be
     * non-empty. The url is then checked against each router's SERVICE_ID in turn, and type
     * "Event" reaches Security only if no url matched. A false result sends the caller on to the
     * default notification.
     */
    private fun handlePayload(message: Message): Boolean {

        if (null != message.messageFull) {

            if (null == message.messageFull!!.type || message.messageFull!!.type!!.isEmpty())
                return false

            if (null == message.messageFull!!.payload || message.messageFull!!.payload!!.isEmpty())
                return false

            if (AlertButtonRouter.SERVICE_ID == message.messageFull!!.url)
                return AlertButtonRouter.handlePushMessage(applicationContext, message)

            if (GroupAlarmRouter.SERVICE_ID == message.messageFull!!.url)
                return GroupAlarmRouter.handlePushMessage(applicationContext, message)

            if (FleetRouter.SERVICE_ID == message.messageFull!!.url)
                return FleetRouter.handlePushMessage(applicationContext, message)

            if ("Event" == message.messageFull!!.type)
                return Security.handlePushMessage(applicationContext, message)
        }

        return false
    }


    override fun onNewToken(refreshedToken: String) {
        Log.d(TAG, "Refreshed token")
        sendToken(refreshedToken)
    }

    private fun confirmReceived(id: Long, channelId: Long) {

        // Marks the message as Received. The call is enqueued, so showNotification goes on without
        // waiting, and a failure is logged but not retried.
        App.get().apiFactory
                .create(NotificationAPI::class.java, Constants.getNotificationsApi())
                .setMessageDeliveryState(id, channelId, MessageState.Received)
                .enqueue(object : Callback<Void> {

                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        Log.e(TAG, "Failed mark Push message as received: " + t.localizedMessage)
                    }

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        Log.d(TAG, response.message())
                    }
                })
    }

    /**
     * Returns null on malformed JSON. The caller then leaves messageFull null and skips routing.
     */
    private fun decodePayload(payload: String): Message.MessageData? {

        val gson = APIFactory.getGSON()
        try {
            return gson.fromJson(payload, Message.MessageData::class.java)
        } catch (e: JsonSyntaxException) {

            Logger.e(TAG, "Could not decode payload $payload")
            return null
        }

    }

    companion object {

        private val TAG = "MessagingService"

        /**
         * Returns null for an absent key. "42" yields 42, while a non-numeric string makes
         * Long.valueOf throw NumberFormatException.
         */
        private fun getValue(data: Map<String, String>, key: String): Long? {
            return if (null != data[key]) java.lang.Long.valueOf(data[key]) else null
        }

        @JvmStatic
        fun sendToken(token: String) {

            // Without a stored device token the refreshed token is dropped, not queued for later.
            val deviceToken = DeviceToken.INSTANCE.get() ?: return

            App.get().apiFactory
                    .create(NotificationAPI::class.java, Constants.getNotificationsApi(), deviceToken)
                    .updateFirebaseToken(
                            mapOf(
                                    "Token" to token
                            )
                    )
                    .enqueue(object : Callback<Void> {
                        override fun onFailure(call: Call<Void>, t: Throwable) {
                            Logger.e("Failed to update push token", t)
                        }

                        override fun onResponse(call: Call<Void>, response: Response<Void>) {
                            // Any 2xx response counts as success. Other responses are logged with
                            // the response object.
                            if (response.isSuccessful())
                                return

                            Logger.e("Failed to update push token", response)
                        }
                    })
        }
    }

}
