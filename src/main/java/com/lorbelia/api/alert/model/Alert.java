/*
 * Holds one alarm as returned by the alarm endpoints. It derives two values from its fields: the
 * owner id taken from ownerLink, and whether the alarm is still raised.
 */
package com.lorbelia.api.alert.model;

import com.lorbelia.api.Entity;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.api.security.model.GeoLocation;

import java.util.Date;

public class Alert extends Entity {
    private Date avoidedAt;
    private String beacon;
    private String details;
    private String device;
    private String displayName;
    private String geoId;
    private GeoLocation location;
    private Date raisedAt;
    private String reason;
    private Account user;

    private String ownerLink;

    public Date getAvoidedAt() {
        return avoidedAt;
    }

    public String getBeacon() {
        return beacon;
    }

    public String getDetails() {
        return details;
    }

    public String getDevice() {
        return device;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGeoId() {
        return geoId;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public String getOwnerLink() {
        return ownerLink;
    }

    /**
     * Returns the text after the first "?", so "u?42" gives "42". With no "?", indexOf yields -1
     * and the whole link comes back.
     */
    public String getOwnerId() {
        if (ownerLink == null || ownerLink.isEmpty()) return null;

        return ownerLink.substring(ownerLink.indexOf("?") + 1);
    }

    public Date getRaisedAt() {
        return raisedAt;
    }

    public String getReason() {
        return reason;
    }

    public Account getUser() {
        return user;
    }

    /**
     * Active when raised and never avoided, or when avoided before the raise. For example, raised
     * at 10:00 and avoided at 09:00 counts as active, while equal times do not because before is
     * strict.
     */
    public boolean isActiveNow() {
        if (raisedAt == null) return false;
        return avoidedAt == null || avoidedAt.before(raisedAt);
    }
}
