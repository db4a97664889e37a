/*
 * Keeps one lazily created wrapper around Firebase Analytics, bound to the application context
 * from App.get(). Callers reach it through get() and record events with its logging method, which
 * currently sends only a login event.
 */
package com.lorbelia.utility.analytics;

import android.os.Bundle;

import com.lorbelia.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    /**
     * Created once, on first use. The check-lock-check in get() keeps concurrent first callers
     * from building two instances.
     */
    private static Analytics sAnalytics;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private Analytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.get());
    }

    public static Analytics get() {
        if (null == sAnalytics) {
            synchronized (Analytics.class) {
                if (null == sAnalytics) {
                    sAnalytics = new Analytics();
                }
            }
        }

        return sAnalytics;
    }

    /**
     * Sends Firebase's "login" event with one "method" parameter set to the caller's string, e.g.
     * "email". A null string is stored in the Bundle as is.
     */
    public void logLoginEvent(String method) {
        Bundle bundle = new Bundle();

        bundle.putString("method", method);

        mFirebaseAnalytics.logEvent("login", bundle);
    }

}
