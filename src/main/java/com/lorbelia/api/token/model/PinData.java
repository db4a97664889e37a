package com.lorbelia.api.token.model;

/**
 * The PIN state the server answers with.
 */
public class PinData {
    public String DeviceId;
    public boolean Active;
}
