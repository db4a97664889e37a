package com.lorbelia.api.geo.model;

import com.google.gson.annotations.SerializedName;

/**
 * When a zone trigger fires.
 */
public enum ZoneActionCondition {
	@SerializedName("0")
	Enter,
	@SerializedName("1")
	Leave,
}
