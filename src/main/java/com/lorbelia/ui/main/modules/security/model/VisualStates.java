/*
 * Maps flags on a security object or an event to drawable and string resource ids for the UI,
 * checking the flags in a fixed priority order.
 */
package com.lorbelia.ui.main.modules.security.model;

import com.lorbelia.R;
import com.lorbelia.api.security.model.EventDesc;
import com.lorbelia.api.security.model.SecObject;

public class VisualStates {
    public static int getStateDrawable(SecObject secObject, boolean large) {
        // Priority runs not serviced, then alert, then protection on, then off. For example, a
        // serviced object in alert with protection on gets the alert icon; large picks the big
        // variant at each step.
        return !secObject.IsServiced ? large ? R.drawable.ic_protection_big_oos : R.drawable.ic_protection_oos
                : secObject.IsAlert ? large ? R.drawable.ic_protection_big_alert : R.drawable.ic_protection_alert
                : secObject.ProtectionMode ? large ? R.drawable.ic_protection_big_on : R.drawable.ic_protection_on
                : large ? R.drawable.ic_protection_big_off : R.drawable.ic_protection_off;
    }

    public static int getStateString(SecObject secObject) {
        // Unlike the icon, the text ignores IsAlert.
        if (!secObject.IsServiced)
            return R.string.lbl_object_state_not_serviced;
        return secObject.ProtectionMode ? R.string.lbl_object_state_armed : R.string.lbl_object_state_not_armed;
    }

    public static int getEventIcon(EventDesc event) {
        // Alarm wins when both Alarm and Notification are set.
        if (event.Alarm)
            return R.drawable.ic_event_alert;
        if (event.Notification)
            return R.drawable.ic_event_warning;
        return R.drawable.ic_event_info;
    }
}
