package com.lorbelia.api.token.model;

/**
 * The body of a PIN set-up.
 */
public class PinSetupData {
    public String Pin;
    public String DeviceId;
}
