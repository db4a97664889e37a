/*
 * Binds the view_alert_master_shortcut layout. Its LinearLayout root holds a Button, an ImageView
 * and a TextView. Both inflate overloads delegate to bind. bind resolves the three IDs in a fixed
 * order and builds the binding only when all are present; otherwise it throws, naming the first
 * missing ID.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ViewAlertMasterShortcutBinding {
    /**
     * bind casts whatever view it receives to LinearLayout, so other root types fail with
     * ClassCastException.
     */
    private final LinearLayout rootView;

    public final Button btnMasterDone;

    /**
     * Typed as ImageView, so any ImageView subclass under img_power_press satisfies the lookup.
     */
    public final ImageView imgPowerPress;

    public final TextView lblMasterShortcutHint;

    private ViewAlertMasterShortcutBinding(LinearLayout rootView, Button btnMasterDone, ImageView imgPowerPress,
            TextView lblMasterShortcutHint) {
        this.rootView = rootView;
        this.btnMasterDone = btnMasterDone;
        this.imgPowerPress = imgPowerPress;
        this.lblMasterShortcutHint = lblMasterShortcutHint;
    }

    public static ViewAlertMasterShortcutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewAlertMasterShortcutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Parent is used only for LayoutParams during inflation; addView does the attaching when
        // requested, and parent must then be non-null.
        View root = inflater.inflate(R.layout.view_alert_master_shortcut, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewAlertMasterShortcutBinding bind(@NonNull View rootView) {
        int id;
        // Storing each ID before its lookup lets the code after the block report exactly which
        // view was missing when a break occurs.
        missingId: {
            id = R.id.btn_master_done;
            Button btnMasterDone = ViewBindings.findChildViewById(rootView, id);
            if (btnMasterDone == null) {
                break missingId;
            }

            id = R.id.img_power_press;
            ImageView imgPowerPress = ViewBindings.findChildViewById(rootView, id);
            if (imgPowerPress == null) {
                break missingId;
            }

            id = R.id.lbl_master_shortcut_hint;
            TextView lblMasterShortcutHint = ViewBindings.findChildViewById(rootView, id);
            if (lblMasterShortcutHint == null) {
                break missingId;
            }

            // Reached only after all three lookups succeed, so every public field of the result is
            // non-null.
            return new ViewAlertMasterShortcutBinding((LinearLayout) rootView, btnMasterDone, imgPowerPress,
                    lblMasterShortcutHint);
        }
        // A missing hint label, for example, yields a message ending with
        // id/lbl_master_shortcut_hint.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
