/*
 * Builds the fleet service base URL from the API root plus "fleet/".
 */
package com.lorbelia.api.fleet;

import com.lorbelia.core.Defines;

public final class Constants
{
    public static String getFleetAPI()
    {
        return Defines.API_ROOT + "fleet/";
    }
}
