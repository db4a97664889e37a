package com.lorbelia.api.geo.model;

import com.google.gson.annotations.SerializedName;

import com.lorbelia.api.security.model.GeoLocation;

/** The geo object. This object is used to register a geo object within the system. */
public class GeoObject {
	/**
	 * Public GEO ID of the object.
	 */
	@SerializedName("id")
	public String geoID;

	/**
	 * A changeable description text.
	 */
	public String displayName;

	public String ownerLink;

	/**
	 * System id of the object, serialized as "realId"; most of the time the device or vehicle hardware id.
	 */
	@SerializedName("realId")
	public String deviceId;

	public String device;

	public String ownerId;

	public boolean renewToken;

	public GeoLocation lastPosition;
	public Boolean active;
	public String scope;

	public GeoObjectType type;

	@Override
	public String toString() {
		return "GeoObject{" +
			"geoID='" + geoID + '\'' +
			", displayName='" + displayName + '\'' +
			", lastPosition=" + lastPosition +
			'}';
	}
}
