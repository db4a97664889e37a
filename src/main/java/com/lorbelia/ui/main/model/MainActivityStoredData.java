package com.lorbelia.ui.main.model;

import android.content.Context;

import com.lorbelia.core.model.StoredData;

/**
 * What MainActivity keeps between launches: the class name of the page seen last.
 */
public class MainActivityStoredData extends StoredData
{
    private final static String PREFERENCES_FILE = "MainActivityStoredData";

    private final static String sLastSeenFragment = "LastSeenFragment";

    @Override
    protected String getStoreName()
    {
        return PREFERENCES_FILE;
    }

    public MainActivityStoredData(Context context)
    {
        super(context);
    }

    /**
     * Returns null when no page has been stored yet.
     */
    public String getLastSeenFragment()
    {
        return getPrefs().getString(sLastSeenFragment, null);
    }

    public void setLastSeenFragment(String className)
    {
        getPrefs().edit().putString(sLastSeenFragment, className).apply();
    }
}
