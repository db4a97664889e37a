/*
 * Kind of geo object. Gson maps each constant to the strings "0" through "2", and typeID holds the
 * same number.
 */
package com.lorbelia.api.geo.model;

import com.google.gson.annotations.SerializedName;

public enum GeoObjectType {
	@SerializedName("0")
	User(0),

	@SerializedName("1")
	Vehicle(1),

	@SerializedName("2")
	Device(2);

	public final int typeID;

	GeoObjectType(int typeID) {
		this.typeID = typeID;
	}
}
