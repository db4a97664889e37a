/*
 * Request body for getToken and updateAlert. It is built either from an AlertHandle or from an
 * application and device pair, and its receivers are edited as a comma-separated string.
 */
package com.lorbelia.api.alert.model;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

public class AlertHandleState {
    public String device;
    public String application;
    public String ownerLink;
    public Boolean active;
    public List<Integer> devices;
    public String receivers;
    public Dictionary<ExternalReceiver, String> externalReceivers;

    public AlertHandleState(AlertHandle alertHandle, boolean updateState) {
        this.device = alertHandle.getDevice();
        this.application = alertHandle.getApplication();
        this.ownerLink = alertHandle.getOwnerLink();
        // Without updateState, only the identifying fields are copied and the rest stay null.
        if (updateState) {
            this.active = alertHandle.isActive();
            this.devices = alertHandle.getDevices();
            this.receivers = alertHandle.receivers;
            this.externalReceivers = alertHandle.externalReceivers;
        }
    }

    public AlertHandleState(String application, String device) {
        this.application = application;
        this.device = device;
    }

    /**
     * Appends a value only if no exact match is already present: "a,b" plus "c" gives "a,b,c",
     * while "a,b" plus "b" stays unchanged. The value must be non-null once receivers has entries,
     * because equals is called on it.
     */
    public void addReceiver(String value) {
        if (receivers == null || receivers.isEmpty()) {
            receivers = value;
            return;
        }
        String[] values = receivers.split(",");
        for (String receiver : values) {
            if (value.equals(receiver)) {
                return;
            }
        }
        receivers += "," + value;
    }

    /**
     * Replaces the whole string without removing duplicates, so ["a","b"] gives "a,b" and an empty
     * list gives "".
     */
    public void setReceivers(ArrayList<String> receiversArray) {
        StringBuilder builder = new StringBuilder();
        for (String receiver : receiversArray) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(receiver);
        }
        receivers = builder.toString();
    }
}
