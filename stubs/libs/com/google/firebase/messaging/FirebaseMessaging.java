// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), which
// cannot be had here. The push token is made on the device, once: random, kept in the app's
// SharedPreferences (file "com.google.firebase.messaging") and handed to the app's messaging
// service (the one answering "com.google.firebase.MESSAGING_EVENT") through onNewToken.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

public final class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging sInstance;

    private final Context mContext;

    private FirebaseMessaging(Context context) {
        mContext = context;
    }

    /**
     * The instance of the running application.
     *
     * @throws IllegalStateException when no application runs in this process
     */
    public static synchronized FirebaseMessaging getInstance() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IllegalStateException("No application is running in this process");
        }
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new FirebaseMessaging(app);
        }
        return sInstance;
    }

    /**
     * The token of this installation, made on first use; the task is already complete.
     */
    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token != null) {
                return Tasks.forResult(token);
            }
            token = makeToken();
            if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                return Tasks.forException(new IOException("The token could not be stored"));
            }
            announce(token);
            return Tasks.forResult(token);
        }
    }

    /** An installation id and a secret, both random, as "id:secret". */
    private static String makeToken() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[8];
        byte[] secret = new byte[48];
        random.nextBytes(id);
        random.nextBytes(secret);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
    }

    private void announce(String token) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(mContext.getPackageName());
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        try {
            mContext.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            // Not allowed while the app is in the background; the token is sent at the next start.
            Log.w(TAG, "Could not hand the new token to the messaging service", e);
        }
    }
}
