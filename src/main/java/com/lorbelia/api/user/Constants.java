package com.lorbelia.api.user;

import com.lorbelia.core.Defines;

public final class Constants
{
    /**
     * The same base as getAPI, for callers that read it as a field.
     */
    public static final String UserAPIApi = getAPI();

    public static String getAPI()
    {
        return Defines.API_ROOT + "user/";
    }
}
