/*
 * Binds the view_alert_master_first layout: a LinearLayout root and one required ImageButton. Both
 * inflate overloads end in bind. bind either returns the binding or throws, naming the absent ID.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ViewAlertMasterFirstBinding {
    private final LinearLayout rootView;

    /**
     * Never null on a returned binding, since bind throws instead of constructing one without it.
     */
    public final ImageButton btnAlertEnable;

    private ViewAlertMasterFirstBinding(LinearLayout rootView, ImageButton btnAlertEnable) {
        this.rootView = rootView;
        this.btnAlertEnable = btnAlertEnable;
    }

    public static ViewAlertMasterFirstBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewAlertMasterFirstBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only sets LayoutParams during inflation; attaching happens through addView
        // and requires a non-null parent.
        View root = inflater.inflate(R.layout.view_alert_master_first, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewAlertMasterFirstBinding bind(@NonNull View rootView) {
        int id;
        // The ID is stored before the lookup, so a failed search leaves id ready for the error
        // message.
        missingId: {
            id = R.id.btn_alert_enable;
            ImageButton btnAlertEnable = ViewBindings.findChildViewById(rootView, id);
            if (btnAlertEnable == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new ViewAlertMasterFirstBinding((LinearLayout) rootView, btnAlertEnable);
        }
        // A layout without btn_alert_enable fails with a message ending with id/btn_alert_enable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
