/*
 * Builds the notifications service base URL from the API root plus "notifications/".
 */
package com.lorbelia.api.notifications;

import com.lorbelia.core.Defines;

public final class Constants
{
    public static String getNotificationsApi()
    {
        return Defines.API_ROOT + "notifications/";
    }
}
