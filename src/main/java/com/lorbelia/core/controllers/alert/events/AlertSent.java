package com.lorbelia.core.controllers.alert.events;

/**
 * Posted once the server has taken the alert.
 */
public class AlertSent {
    public final String text;

    public AlertSent(String text) {
        this.text = text;
    }
}
