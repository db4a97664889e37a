/*
 * Carries one unit's part in a group alarm: the nested GroupAlarm, the unit's own state,
 * timestamps for creation, accept, reject, arrival and completion, and the unit id.
 */
package com.lorbelia.api.groups.model;

import com.google.gson.annotations.SerializedName;

import com.lorbelia.api.Entity;

import java.util.Date;

public class UnitAlarm extends Entity {

    public GroupAlarm alarm;
    public UnitAlarmState state;

    public Date createdAt;
    public Date acceptedAt;
    public Date rejectedAt;
    public Date arrivedAt;
    public Date completedAt;
    public String unitId;

    /**
     * Wire codes 0 to 5 in declaration order; Avoided has no matching timestamp field here.
     */
    public enum UnitAlarmState {
        @SerializedName("0") Pending,
        @SerializedName("1") Accepted,
        @SerializedName("2") Rejected,
        @SerializedName("3") Arrived,
        @SerializedName("4") Completed,
        @SerializedName("5") Avoided;
    }
}
