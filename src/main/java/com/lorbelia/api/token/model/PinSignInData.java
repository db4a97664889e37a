package com.lorbelia.api.token.model;

/**
 * The body of a PIN sign-in.
 */
public class PinSignInData {
    public String Login;
    public String Pin;
    public String DeviceId;
}
