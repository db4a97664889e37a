/*
 * Gives typed access to a LinearLayout-rooted layout with a Switch and name and state labels. Both
 * inflate overloads build the view detached and hand it to bind, which looks up all three children
 * and returns the binding only when each exists. The first absent child, in the order switch,
 * name, state, ends binding with a NullPointerException carrying its resource name.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class WidgetSwitchBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Switch cbSwitch;

    @NonNull
    public final TextView lblName;

    @NonNull
    public final TextView lblState;

    @NonNull
    public static WidgetSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static WidgetSwitchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here makes inflate return the layout root instead of the parent, so bind
        // gets the right view. A true attachToParent with a null parent throws at addView.
        View view = inflater.inflate(R.layout.widget_switch, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    private WidgetSwitchBinding(@NonNull LinearLayout rootView, @NonNull Switch cbSwitch,
            @NonNull TextView lblName, @NonNull TextView lblState) {
        this.rootView = rootView;
        this.cbSwitch = cbSwitch;
        this.lblName = lblName;
        this.lblState = lblState;
    }

    @NonNull
    public static WidgetSwitchBinding bind(@NonNull View rootView) {
        // id holds the first required view that could not be found
        int id;
        // id is updated before each search, so after a break it names the child that was missing.
        // If cb_switch is present but both labels are absent, lbl_name is reported.
        missingId: {
            id = R.id.cb_switch;
            Switch cbSwitch = ViewBindings.findChildViewById(rootView, id);
            if (cbSwitch == null) {
                break missingId;
            }

            id = R.id.lbl_name;
            TextView lblName = ViewBindings.findChildViewById(rootView, id);
            if (lblName == null) {
                break missingId;
            }

            id = R.id.lbl_state;
            TextView lblState = ViewBindings.findChildViewById(rootView, id);
            if (lblState == null) {
                break missingId;
            }

            return new WidgetSwitchBinding((LinearLayout) rootView, cbSwitch, lblName, lblState);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
