/*
 * Declares an empty abstract alert type that has no members.
 */
package com.lorbelia.core.controllers.alert;

public abstract class AlertMarker {
}
