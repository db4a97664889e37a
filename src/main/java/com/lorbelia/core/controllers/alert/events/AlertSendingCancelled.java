package com.lorbelia.core.controllers.alert.events;

/**
 * Carries no data. Posted when sending was cancelled or failed.
 */
public class AlertSendingCancelled {
}
