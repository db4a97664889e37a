/*
 * Body for raiseAlert, holding reason, optional details, location and beacon as public fields.
 */
package com.lorbelia.api.alert.model;

import com.lorbelia.api.security.model.GeoLocation;

public class RaiseAlert {
    public String reason;
    public String beacon;
    public String details;
    public GeoLocation location;

    /**
     * Starts from reason and adds each set part in order, so reason "Fall" with details "stairs"
     * and no location or beacon gives "Fall: stairs".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(reason);
        if (details != null) {
            result.append(": ");
            result.append(details);
        }

        if (location != null) {
            result.append("\n");
            result.append(location.getLatitude());
            result.append(", ");
            result.append(location.getLongitude());
        }

        if (beacon != null) {
            result.append("\n");
            result.append("Beacon: ");
            result.append(beacon);
        }

        return result.toString();
    }
}
