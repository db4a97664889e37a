package com.lorbelia.api.alert;

import com.lorbelia.core.Defines;

public final class Constants
{
    public static String getAlertApi()
    {
        return Defines.API_ROOT + "alert/";
    }
}
