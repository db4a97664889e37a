/*
 * Gives typed access to a layout whose root is a RotaryThumb holding temperature up and down
 * buttons, a LinearLayout container and a current-temperature label. Both inflate overloads build
 * the view detached and pass it to bind. bind checks each of the four children in turn and builds
 * the binding only when all are found. A missing child ends binding with a NullPointerException
 * naming that child's resource.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;
import com.lorbelia.ui.main.views.RotaryThumb;

public final class ViewRotaryThumbBinding {
    @NonNull
    private final RotaryThumb rootView;

    @NonNull
    public final ImageButton btnTempDown;

    @NonNull
    public final ImageButton btnTempUp;

    @NonNull
    public final LinearLayout cntChildren;

    @NonNull
    public final TextView lblCurrentTemp;

    @NonNull
    public static ViewRotaryThumbBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static ViewRotaryThumbBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached makes the call return the layout root rather than the parent, which
        // bind must receive. The later addView requires a non-null parent when attachToParent is
        // true.
        View view = inflater.inflate(R.layout.view_rotary_thumb, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public RotaryThumb getRootView() {
        return rootView;
    }

    private ViewRotaryThumbBinding(@NonNull RotaryThumb rootView, @NonNull ImageButton btnTempDown,
            @NonNull ImageButton btnTempUp, @NonNull LinearLayout cntChildren,
            @NonNull TextView lblCurrentTemp) {
        this.rootView = rootView;
        this.btnTempDown = btnTempDown;
        this.btnTempUp = btnTempUp;
        this.cntChildren = cntChildren;
        this.lblCurrentTemp = lblCurrentTemp;
    }

    @NonNull
    public static ViewRotaryThumbBinding bind(@NonNull View rootView) {
        // id holds the first required view that could not be found
        int id;
        // id is reassigned before every lookup, so a break leaves the id of the first missing
        // child. Children are checked in the order down, up, container, label, so a layout lacking
        // both buttons reports btn_temp_down.
        missingId: {
            id = R.id.btn_temp_down;
            ImageButton btnTempDown = ViewBindings.findChildViewById(rootView, id);
            if (btnTempDown == null) {
                break missingId;
            }

            id = R.id.btn_temp_up;
            ImageButton btnTempUp = ViewBindings.findChildViewById(rootView, id);
            if (btnTempUp == null) {
                break missingId;
            }

            id = R.id.cnt_children;
            LinearLayout cntChildren = ViewBindings.findChildViewById(rootView, id);
            if (cntChildren == null) {
                break missingId;
            }

            id = R.id.lblCurrentTemp;
            TextView lblCurrentTemp = ViewBindings.findChildViewById(rootView, id);
            if (lblCurrentTemp == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the layout root is not a RotaryThumb.
            return new ViewRotaryThumbBinding((RotaryThumb) rootView, btnTempDown, btnTempUp,
                    cntChildren, lblCurrentTemp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
