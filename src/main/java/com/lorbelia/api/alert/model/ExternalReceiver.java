package com.lorbelia.api.alert.model;

import com.google.gson.annotations.SerializedName;

/**
 * Kinds of receivers outside the app that an alert handle can notify.
 */
public enum ExternalReceiver {
    @SerializedName("0") SMS,
    @SerializedName("1") Email
}
