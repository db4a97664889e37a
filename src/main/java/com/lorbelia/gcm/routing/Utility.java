/*
 * Picks the notification sound: the system default for silent alerts, otherwise the app's bundled
 * alarm resource addressed by package name.
 */
package com.lorbelia.gcm.routing;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.lorbelia.R;

class Utility {
    static Uri getAlertSound(Context context, boolean isSilent) {
        return isSilent ?
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) :
            Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm);
    }
}
