// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics), which cannot
// be had here. Events are checked as the service checks them and kept in memory, in the order
// they were logged; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");

    private static FirebaseAnalytics sInstance;

    private final Context mContext;
    private final List<Pair<String, Bundle>> mEvents = new ArrayList<>();

    private FirebaseAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new FirebaseAnalytics(app);
        }
        return sInstance;
    }

    /**
     * Names are 1 to 40 letters, digits and underscores, starting with a letter, and may not take
     * the reserved prefixes "firebase_", "google_" and "ga_"; other events are dropped.
     */
    public void logEvent(String name, Bundle params) {
        if (name == null || !EVENT_NAME.matcher(name).matches() || name.startsWith("firebase_")
                || name.startsWith("google_") || name.startsWith("ga_")) {
            Log.e(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        synchronized (mEvents) {
            mEvents.add(Pair.create(name, params != null ? new Bundle(params) : new Bundle()));
        }
    }

    /** The events logged so far (name and parameters), oldest first. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }
}
