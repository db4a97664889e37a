// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which
// cannot be had here: one push message, read from the Bundle it arrives in.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle mBundle;
    private Map<String, String> mData;

    /**
     * @param bundle the message as delivered: "from" names the sender, the other string entries
     *               are the data payload ("google.*", "gcm.*", "collapse_key" and "message_type"
     *               are kept for the transport)
     */
    public RemoteMessage(Bundle bundle) {
        mBundle = new Bundle(bundle);
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        if (mData == null) {
            Map<String, String> data = new HashMap<>();
            for (String key : mBundle.keySet()) {
                Object value = mBundle.get(key);
                if (!(value instanceof String) || key.equals("from") || key.equals("collapse_key")
                        || key.equals("message_type") || key.startsWith("google.") || key.startsWith("gcm.")) {
                    continue;
                }
                data.put(key, (String) value);
            }
            mData = Collections.unmodifiableMap(data);
        }
        return mData;
    }
}
