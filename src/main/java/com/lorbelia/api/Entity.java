package com.lorbelia.api;

/**
 * Base of the server objects that have an id. Links have the form "<Kind>?<id>".
 */
public class Entity {
    public String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return getClass().getSimpleName() + "?" + id;
    }
}
