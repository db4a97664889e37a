package com.lorbelia.api.groups.model;

/**
 * A unit that answered an alarm.
 */
public class AlarmResponder {
    public String unitId;
    public String organization;
    public UnitAlarm.UnitAlarmState state;
}
