package com.lorbelia.core.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made for this install on first use and kept in its own preferences file, so it stays
 * the same across restarts.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID mUuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        mUuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return mUuid;
    }
}
