/*
 * Gives typed access to a LinearLayout-rooted layout with one required EditText, ed_set_pin.
 * Either inflate overload creates the view and hands it to bind. bind finds the field among the
 * root's children and fails with a NullPointerException naming ed_set_pin when the layout lacks
 * it.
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

public final class ViewPinMasterSetBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText edSetPin;

    @NonNull
    public static ViewPinMasterSetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static ViewPinMasterSetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view as the layout root for bind. Attaching
        // through addView afterwards throws if attachToParent is true and parent is null.
        View view = inflater.inflate(R.layout.view_pin_master_set, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    private ViewPinMasterSetBinding(@NonNull LinearLayout rootView, @NonNull EditText edSetPin) {
        this.rootView = rootView;
        this.edSetPin = edSetPin;
    }

    @NonNull
    public static ViewPinMasterSetBinding bind(@NonNull View rootView) {
        // id holds the first required view that could not be found
        int id;
        missingId: {
            id = R.id.ed_set_pin;
            EditText edSetPin = ViewBindings.findChildViewById(rootView, id);
            if (edSetPin == null) {
                break missingId;
            }

            return new ViewPinMasterSetBinding((LinearLayout) rootView, edSetPin);
        }
        // getResourceName turns the numeric id into its package:type/name form, so the error
        // message shows which view was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
