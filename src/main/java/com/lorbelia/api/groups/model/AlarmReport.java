package com.lorbelia.api.groups.model;

/**
 * A unit's report on an alarm; complete also ends the unit's part in it.
 */
public class AlarmReport {
    public String alarmId;
    public String unitId;
    public String description;
    public boolean complete;
}
