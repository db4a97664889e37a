/*
 * Builds the token service base URL from the API root plus "token/".
 */
package com.lorbelia.api.token;

import com.lorbelia.core.Defines;

public final class Constants
{
    public static String getTokenAPI()
    {
        return Defines.API_ROOT + "token/";
    }
}
