/*
 * Delivery states reported for a message; each constant stores a number equal to its Gson wire
 * code.
 */
package com.lorbelia.api.notifications.model;

import com.google.gson.annotations.SerializedName;

public enum MessageState {
    @SerializedName("0") Received(0),
    @SerializedName("1") Seen(1)
    ;
    private final int val;

    MessageState(int val) {
        this.val = val;
    }


}
