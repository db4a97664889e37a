/*
 * Keeps a fleet item's location from moving back in time and picks the first numbered name not
 * already taken.
 */
package com.lorbelia.ui.main.modules.kids.utility;

import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.api.security.model.GeoLocation;

import java.util.List;

public class FleetUtility {
    /**
     * Accepts any location when the item has none yet, rejects it when either timestamp is
     * missing, and otherwise requires the new time to be strictly later, so equal times such as
     * 1000 and 1000 are refused.
     */
    private static boolean canUpdateLocation(FleetItem item, GeoLocation newLocation) {
        if (item.location == null) {
            return true;
        }

        if (item.location.getTime() == null || newLocation.getTime() == null) {
            return false;
        }

        return item.location.getTime() < newLocation.getTime();
    }

    /**
     * Tries prefix1, prefix2 and so on, comparing with equals through indexOf; with prefix "Kid"
     * and filter ["Kid1","Kid2"] it returns "Kid3".
     */
    public static String findFreeName(String prefix, List<String> filter) {
        int i = 1;
        while (true) {
            final String name = prefix + (i++);
            if (-1 == filter.indexOf(name)) {
                return name;
            }
        }
    }

    public static void updateFleetItemLocation(FleetItem item, GeoLocation newLocation) {
        // A null location leaves the item unchanged.
        if (newLocation == null) {
            return;
        }

        if (canUpdateLocation(item, newLocation)) {
            item.location = newLocation;
        }
    }

}
