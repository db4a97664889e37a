/*
 * Binds the fragment_security_object layout, which has a FrameLayout root. It expects a Button, an
 * ImageButton, two TextViews and a ProgressBar below that root. inflate only inflates and
 * optionally attaches. bind does the lookups in declaration order and refuses to build a binding
 * if any view is absent, so every public field of a returned binding is non-null.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class FragmentSecurityObjectBinding {
    /**
     * bind casts the received view to FrameLayout, so this binding only fits a layout with a
     * FrameLayout at the top.
     */
    private final FrameLayout rootView;

    public final Button btnArmDisarm;

    public final ImageButton btnProtection;

    /**
     * lblAddress and lblState are separate lookups, each of which must succeed on its own; finding
     * one says nothing about the other.
     */
    public final TextView lblAddress;

    public final TextView lblState;

    public final ProgressBar scanBar;

    private FragmentSecurityObjectBinding(FrameLayout rootView, Button btnArmDisarm, ImageButton btnProtection,
            TextView lblAddress, TextView lblState, ProgressBar scanBar) {
        this.rootView = rootView;
        this.btnArmDisarm = btnArmDisarm;
        this.btnProtection = btnProtection;
        this.lblAddress = lblAddress;
        this.lblState = lblState;
        this.scanBar = scanBar;
    }

    public static FragmentSecurityObjectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSecurityObjectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached, with parent used only for LayoutParams; addView runs
        // only when attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_security_object, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSecurityObjectBinding bind(@NonNull View rootView) {
        int id;
        // If a lookup returns null, the break jumps past the return, and the ID stored just before
        // that lookup becomes the subject of the exception.
        missingId: {
            id = R.id.btn_arm_disarm;
            Button btnArmDisarm = ViewBindings.findChildViewById(rootView, id);
            if (btnArmDisarm == null) {
                break missingId;
            }

            id = R.id.btn_protection;
            // Typed as ImageButton, so the view under btn_protection must be an ImageButton or a
            // subclass of it.
            ImageButton btnProtection = ViewBindings.findChildViewById(rootView, id);
            if (btnProtection == null) {
                break missingId;
            }

            id = R.id.lbl_address;
            TextView lblAddress = ViewBindings.findChildViewById(rootView, id);
            if (lblAddress == null) {
                break missingId;
            }

            id = R.id.lbl_state;
            TextView lblState = ViewBindings.findChildViewById(rootView, id);
            if (lblState == null) {
                break missingId;
            }

            // scan_bar is also an ID in the event-list layout; here it is searched for only below
            // this binding's root, so the two are resolved independently.
            id = R.id.scan_bar;
            ProgressBar scanBar = ViewBindings.findChildViewById(rootView, id);
            if (scanBar == null) {
                break missingId;
            }

            return new FragmentSecurityObjectBinding((FrameLayout) rootView, btnArmDisarm, btnProtection, lblAddress,
                    lblState, scanBar);
        }
        // For example, a layout without lbl_state but with the two buttons and lbl_address fails
        // here, with a message ending with id/lbl_state.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
