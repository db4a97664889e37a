/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.lorbelia.core.controllers.alert.events;

public class AlertTriggered {
}
