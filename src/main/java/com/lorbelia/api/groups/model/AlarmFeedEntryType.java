/*
 * Gson maps the wire values 0, 1 and 2 to these three constants in order.
 */
package com.lorbelia.api.groups.model;

import com.google.gson.annotations.SerializedName;

public enum AlarmFeedEntryType {
	@SerializedName("0") UnitReport,
	@SerializedName("1") OperatorReport,
	@SerializedName("2") UnitAlarmStateChange,
}
