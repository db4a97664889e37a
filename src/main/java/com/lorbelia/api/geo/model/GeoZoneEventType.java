/*
 * Zone event kinds, which Gson reads and writes as "0" through "4"; id holds the same number as an
 * int.
 */
package com.lorbelia.api.geo.model;

import com.google.gson.annotations.SerializedName;

public enum GeoZoneEventType {
	@SerializedName("0")
	Create(0),

	@SerializedName("1")
	Delete(1),

	@SerializedName("2")
	Update(2),

	@SerializedName("3")
	ObjectIn(3),

	@SerializedName("4")
	ObjectOut(4);

	public final int id;

	GeoZoneEventType(int id) {
		this.id = id;
	}
}
