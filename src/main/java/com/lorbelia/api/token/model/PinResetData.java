package com.lorbelia.api.token.model;

/**
 * The body of a PIN reset.
 */
public class PinResetData {
    public String Login;
    public String DeviceId;
}
