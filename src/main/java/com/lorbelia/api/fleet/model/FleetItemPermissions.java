/*
 * Permission levels that Gson reads and writes as the strings "0" through "3".
 */
package com.lorbelia.api.fleet.model;

import com.google.gson.annotations.SerializedName;

public enum FleetItemPermissions {
	@SerializedName("0")
	View(0),

	@SerializedName("1")
	Edit(1),

	@SerializedName("2")
	ForwardAlarm(2),

	/**
	 * The OR of 0, 1 and 2 gives 3, which matches its serialized name.
	 */
	@SerializedName("3")
	Owner(View.value | Edit.value | ForwardAlarm.value);

	private final int value;

	FleetItemPermissions(int value) {
		this.value = value;
	}
}
