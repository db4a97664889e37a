/*
 * Gives the geo service base URL, the API root plus "geo/", through the nested Geo holder.
 */
package com.lorbelia.api.geo;

import com.lorbelia.core.Defines;

public final class Constants
{
    public static final class Geo
    {
        public static String getGeoApi()
        {
            return Defines.API_ROOT + "geo/";
        }
    }
}
