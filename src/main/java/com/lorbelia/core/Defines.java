package com.lorbelia.core;

/**
 * Core constants, extended by the app's Defines.
 */
public class Defines {
    /**
     * Root of every REST base URL, ending in "/". Runs and tests point it at another server
     * through the system property "api.root".
     */
    public static final String API_ROOT = System.getProperty("api.root", "https://api.vendor.example/");
}
