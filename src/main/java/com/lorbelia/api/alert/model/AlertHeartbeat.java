/*
 * Body for the heartbeat call, carrying an optional beacon and location; toString renders
 * whichever is set.
 */
package com.lorbelia.api.alert.model;

import com.lorbelia.api.security.model.GeoLocation;

public class AlertHeartbeat {
    private String beacon;
    private GeoLocation location;

    public String getBeacon() {
        return beacon;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public void setBeacon(String beacon) {
        this.beacon = beacon;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    /**
     * Each present part starts with a newline, so the text begins with "\n" when anything is set
     * and is empty when both are null. A location plus beacon "b1" gives "\n<lat>, <lon>\nBeacon:
     * b1".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        if (getLocation()!= null) {
            result.append("\n");
            result.append(getLocation().getLatitude());
            result.append(", ");
            result.append(getLocation().getLongitude());
        }

        if (getBeacon() != null) {
            result.append("\n");
            result.append("Beacon: ");
            result.append(getBeacon());
        }

        return result.toString();
    }
}
