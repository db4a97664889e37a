/*
 * Base for settings classes, each of which opens one private SharedPreferences file named by its
 * subclass.
 */
package com.lorbelia.core.model;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class StoredData {
    private final SharedPreferences mPrefs;

    /**
     * getStoreName runs here, before subclass fields are initialised, so subclasses must not
     * compute the name from their own state.
     */
    public StoredData(Context context) {
        mPrefs = context.getSharedPreferences(getStoreName(), Context.MODE_PRIVATE);
    }

    protected abstract String getStoreName();

    public SharedPreferences getPrefs() {
        return mPrefs;
    }
}
