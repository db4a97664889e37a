/*
 * Event object carrying a device GeoLocation and an optional address; toString renders "lat, lon",
 * with the address on a second line when one is present.
 */
package com.lorbelia.core.controllers.alert.events;

import com.lorbelia.api.security.model.GeoLocation;

public class AlertLocationUpdated {
    public final GeoLocation location;
    public final String address;

    public AlertLocationUpdated(GeoLocation location, String address) {
        this.location = location;
        this.address = address;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(location.getLatitude());
        str.append(", ");
        str.append(location.getLongitude());
        // A null address leaves only the coordinate line, for example "52.1, 4.3".
        if (address != null) {
            str.append("\n");
            str.append(address);
        }
        return str.toString();
    }
}
