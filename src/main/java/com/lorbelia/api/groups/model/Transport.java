/*
 * Gson maps wire codes 0 to 3 to none, on foot, bike and car.
 */
package com.lorbelia.api.groups.model;

import com.google.gson.annotations.SerializedName;

public enum Transport {
    @SerializedName("0") None,
    @SerializedName("1") OnFoot,
    @SerializedName("2") Bike,
    @SerializedName("3") Car
}
