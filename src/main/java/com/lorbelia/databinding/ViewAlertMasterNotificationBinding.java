/*
 * Binds the view_alert_master_notification layout. It has a LinearLayout root with one Button and
 * two TextViews. Inflation always goes through bind, which looks up the three IDs in order. bind
 * returns an immutable binding with all three fields non-null, or throws naming the first missing
 * ID.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ViewAlertMasterNotificationBinding {
    /**
     * bind casts its argument to LinearLayout, so the layout's top element must be one.
     */
    private final LinearLayout rootView;

    public final Button btnMasterNtfNext;

    public final TextView lblMasterNotificationWarn;

    /**
     * Looked up last, so its absence is reported only when the button and the warning label were
     * both found.
     */
    public final TextView lblMasterPowerHint;

    private ViewAlertMasterNotificationBinding(LinearLayout rootView, Button btnMasterNtfNext,
            TextView lblMasterNotificationWarn, TextView lblMasterPowerHint) {
        this.rootView = rootView;
        this.btnMasterNtfNext = btnMasterNtfNext;
        this.lblMasterNotificationWarn = lblMasterNotificationWarn;
        this.lblMasterPowerHint = lblMasterPowerHint;
    }

    public static ViewAlertMasterNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewAlertMasterNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false; the optional addView below attaches the root and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.view_alert_master_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewAlertMasterNotificationBinding bind(@NonNull View rootView) {
        int id;
        // On the first null lookup the break leaves the block with id holding that view's ID, and
        // no later lookup runs.
        missingId: {
            id = R.id.btn_master_ntf_next;
            Button btnMasterNtfNext = ViewBindings.findChildViewById(rootView, id);
            if (btnMasterNtfNext == null) {
                break missingId;
            }

            id = R.id.lbl_master_notification_warn;
            TextView lblMasterNotificationWarn = ViewBindings.findChildViewById(rootView, id);
            if (lblMasterNotificationWarn == null) {
                break missingId;
            }

            id = R.id.lbl_master_power_hint;
            TextView lblMasterPowerHint = ViewBindings.findChildViewById(rootView, id);
            if (lblMasterPowerHint == null) {
                break missingId;
            }

            // Runs only when all three views were found; a root that is not a LinearLayout throws
            // ClassCastException here.
            return new ViewAlertMasterNotificationBinding((LinearLayout) rootView, btnMasterNtfNext,
                    lblMasterNotificationWarn, lblMasterPowerHint);
        }
        // For example, if only lbl_master_notification_warn is absent, the message ends with
        // id/lbl_master_notification_warn.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
