/*
 * Gson-mapped alarm record with location, owning organization, state code, a timestamp for each
 * state change and the descriptive AlarmInfo; isActiveNow derives activity from the raise and
 * avoid timestamps.
 */
package com.lorbelia.api.groups.model;

import com.google.gson.annotations.SerializedName;

import com.lorbelia.api.Entity;
import com.lorbelia.api.security.model.GeoLocation;

import java.util.Date;

public class GroupAlarm extends Entity {

    public GroupAlarm() {}

    public String alarmId;
    public Date createdAt;
    public GeoLocation location;
    public GroupAlarmState state;
    public String accountId;
    public String organizationId;
    public String organizationName;
    public Date approvedAt;
    public Date avoidedAt;
    public Date completedAt;
    public Date declinedAt;
    public Date raisedAt;
    public AlarmInfo alarmInfo;
    public String geoId;

    /**
     * No raisedAt means inactive; an avoidedAt strictly earlier than raisedAt still counts as
     * active, while one equal to or after raisedAt makes it inactive.
     */
    public boolean isActiveNow() {
        if(raisedAt == null)
            return false;
        return avoidedAt == null || avoidedAt.before(raisedAt);
    }

    /**
     * Wire codes 0 to 4 map in declaration order.
     */
    public enum GroupAlarmState {
        @SerializedName("0") Pending,
        @SerializedName("1") Approved,
        @SerializedName("2") Declined,
        @SerializedName("3") Completed,
        @SerializedName("4") Avoided
        ;
    }
}
