/*
 * Trigger that links a geo object to a zone, with a condition, notification targets and state
 * flags. The ZoneTriggersAPI calls send and return it.
 */
package com.lorbelia.api.geo.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** A trigger that links a geo object to a geo zone. */
public class GeoZoneTrigger {
	public String geoId;
	public String zoneId;
	public boolean enabled;
	public String id;
	public Date createdAt;
	public Date modifiedAt;
	public ZoneActionCondition conditionType;
	public String parameters;

	public String notifyDevices;

	public String notifyPhones;

	public String notifyUsers;

	/**
	 * Gson reads the event as "0" or "1"; these constants have no numeric field.
	 */
	public enum GeoZoneTriggerEvent {
		@SerializedName("0")
		MoveId,
		@SerializedName("1")
		MoveOut,
	}

	public GeoZoneTriggerEvent trigger;
	/**
	 * Boxed, so it stays null when the value is absent, while the primitive enabled defaults to
	 * false.
	 */
	public Boolean raised;
}
