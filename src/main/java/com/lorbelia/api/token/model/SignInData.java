package com.lorbelia.api.token.model;

/**
 * The body of a password sign-in. Field names are the wire names.
 */
public class SignInData {
    public String Login;
    public String Password;
    public String Scopes;
    public String AppId;
    public String DeviceId;
    public String Platform;
}
