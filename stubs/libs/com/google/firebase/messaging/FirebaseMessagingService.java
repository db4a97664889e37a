// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging),
// which cannot be had here. A plain Service: an intent with the action
// "com.google.firebase.MESSAGING_EVENT" and the message as extras becomes onMessageReceived; an
// intent with the action "com.google.firebase.messaging.NEW_TOKEN" and the extra "token" (sent by
// FirebaseMessaging when it makes a token) becomes onNewToken. Each runs on the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                String token = intent.getStringExtra(EXTRA_TOKEN);
                if (token != null) {
                    onNewToken(token);
                }
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }
}
