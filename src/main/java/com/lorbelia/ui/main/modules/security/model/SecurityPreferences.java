/*
 * Persists one integer, the current control object, in the store that StoredData opens under the
 * name given by getStoreName. A read before any write returns -1.
 */
package com.lorbelia.ui.main.modules.security.model;

import com.lorbelia.App;
import com.lorbelia.core.model.StoredData;

public class SecurityPreferences extends StoredData
{
    private final static String PREFERENCES_FILE = "SecurityPreferences";

    private final static String sCurrentControlObject = "CurrentControlObject";

    @Override
    protected String getStoreName()
    {
        return PREFERENCES_FILE;
    }

    public SecurityPreferences(App application)
    {
        super(application);
    }

    public int getCurrentControlObject()
    {
        return getPrefs().getInt(sCurrentControlObject, -1);
    }

    public void setCurrentControlObject(int value)
    {
        getPrefs().edit().putInt(sCurrentControlObject, value).apply();
    }
}
