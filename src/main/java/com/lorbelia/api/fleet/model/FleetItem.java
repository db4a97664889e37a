/*
 * A fleet item record that holds display, ownership, alert and geo-tracking settings in public
 * fields, with matching getters and setters. getLastUpdate takes its timestamp from the attached
 * GeoLocation. getPin stores nothing: each call recomputes the PIN from the id through ItemConfig,
 * so changing the id changes the PIN.
 */
package com.lorbelia.api.fleet.model;

import com.lorbelia.api.Entity;
import com.lorbelia.api.security.model.GeoLocation;

public class FleetItem extends Entity {
	public String displayName;
	public String avatarId;
	public FleetItemPermissions permissions;
	/**
	 * The three flags start true on a new instance until a setter or deserializer changes them.
	 */
	public boolean active = true;
	public String ownerId;
	public String geoId;

	public GeoLocation location;
	public boolean alertEnabled = true;
	public boolean geoTrackingEnabled = true;

	public String getAvatarId() {
		return avatarId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getGeoId() {
		return geoId;
	}

	@Override
	public String getId() {
		return id;
	}

	public Long getLastUpdate() {
		// Gives null rather than failing when no location has been attached yet.
		return (this.location == null) ? null : this.location.getTime();
	}

	public String getOwnerId() {
		return ownerId;
	}

	/**
	 * Get the PIN for this item.
	 */
	public String getPin() {
		// Uses the same hash as ItemConfig.getPin, so both agree for equal ids; a null id fails
		// inside that hash.
		return ItemConfig.getPin(this.id);
	}

	public boolean isActive() {
		return active;
	}

	public boolean isAlertEnabled() {
		return alertEnabled;
	}

	public boolean isGeoTrackingEnabled() {
		return geoTrackingEnabled;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAlertEnabled(boolean value) {
		this.alertEnabled = value;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setGeoId(String geoId) {
		this.geoId = geoId;
	}

	public void setGeoTrackingEnabled(boolean value) {
		this.geoTrackingEnabled = value;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
}
