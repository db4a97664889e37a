package com.lorbelia.api.services.model;

/**
 * A service offered by the back end.
 */
public class Service {
    public String id;
    public String name;
}
