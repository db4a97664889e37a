/*
 * Gives typed access to a LinearLayout-rooted layout holding one required Button, btn_setup_pin.
 * Inflating and binding share one path: the inflate overloads build the view and pass it to bind.
 * bind returns a binding, or throws naming the button's resource id when the button is absent.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class ViewPinMasterFirstBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnSetupPin;

    @NonNull
    public static ViewPinMasterFirstBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so layout params that a parent would supply are not applied, and the
        // caller must add the view itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static ViewPinMasterFirstBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.view_pin_master_first, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    private ViewPinMasterFirstBinding(@NonNull LinearLayout rootView,
            @NonNull Button btnSetupPin) {
        this.rootView = rootView;
        this.btnSetupPin = btnSetupPin;
    }

    @NonNull
    public static ViewPinMasterFirstBinding bind(@NonNull View rootView) {
        // id holds the first required view that could not be found
        int id;
        // There is only one lookup, so when the block is left early id always holds
        // R.id.btn_setup_pin.
        missingId: {
            id = R.id.btn_setup_pin;
            Button btnSetupPin = ViewBindings.findChildViewById(rootView, id);
            if (btnSetupPin == null) {
                break missingId;
            }

            return new ViewPinMasterFirstBinding((LinearLayout) rootView, btnSetupPin);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
