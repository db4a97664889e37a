/*
 * Gives typed access to a LinearLayout-rooted layout with one required EditText, ed_repeat_pin.
 * Both inflate methods pass the new view into bind, so a binding exists only when that field was
 * found. Otherwise bind throws a NullPointerException carrying the field's resource name.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ViewPinMasterCheckBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText edRepeatPin;

    @NonNull
    public static ViewPinMasterCheckBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static ViewPinMasterCheckBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached so that bind receives the layout root, not the parent.
        // The manual addView afterwards needs a non-null parent when attachToParent is true.
        View view = inflater.inflate(R.layout.view_pin_master_check, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    private ViewPinMasterCheckBinding(@NonNull LinearLayout rootView,
            @NonNull EditText edRepeatPin) {
        this.rootView = rootView;
        this.edRepeatPin = edRepeatPin;
    }

    @NonNull
    public static ViewPinMasterCheckBinding bind(@NonNull View rootView) {
        // id holds the first required view that could not be found
        int id;
        missingId: {
            id = R.id.ed_repeat_pin;
            EditText edRepeatPin = ViewBindings.findChildViewById(rootView, id);
            if (edRepeatPin == null) {
                break missingId;
            }

            // Casting throws ClassCastException if the root is not a LinearLayout; the field
            // lookup alone does not check that.
            return new ViewPinMasterCheckBinding((LinearLayout) rootView, edRepeatPin);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
