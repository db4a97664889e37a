/*
 * Notification channel kinds; each carries a numeric id equal to its Gson wire code and a short
 * name string.
 */
package com.lorbelia.api.notifications.model;

import com.google.gson.annotations.SerializedName;

public enum ChannelType {
    @SerializedName("0") SMS(0, "SMS"),
    @SerializedName("1") email(1, "email"),
    @SerializedName("2") GCM(2, "google"),
    @SerializedName("3") iOS(3, "apple");

    public final int id;
    /**
     * For GCM and iOS this field differs from the enum's name(), e.g. GCM gives "google".
     */
    public final String name;

    ChannelType(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
