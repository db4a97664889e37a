/*
 * Builds the groups service base URL from the API root plus "groups/".
 */
package com.lorbelia.api.groups;

import com.lorbelia.core.Defines;

public final class Constants
{
    public static String getGroupAPI()
    {
        return Defines.API_ROOT + "groups/";
    }
}
