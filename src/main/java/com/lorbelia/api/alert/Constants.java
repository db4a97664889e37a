package com.lorbelia.api.alert;

import com.lorbelia.core.Defines;

public final class Constants
{
    /**
     * The application this device's alert handle is registered, looked up and listed under.
     */
    public static final String ALERT_APPLICATION = "control.example";

    public static String getAlertApi()
    {
        return Defines.API_ROOT + "alert/";
    }
}
