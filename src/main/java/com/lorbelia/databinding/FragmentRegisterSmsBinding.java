/*
 * Holds typed references to the fragment_register_sms layout, whose root is a LinearLayout. Its
 * views are a Button, a TextView, an AutoCompleteTextView, a ProgressBar and a nested
 * LinearLayout. The inflate overloads inflate the layout and pass the root to bind. bind resolves
 * the five IDs in declaration order and builds the immutable binding only when all five are found.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class FragmentRegisterSmsBinding {
    /**
     * bind casts its argument to LinearLayout, so the layout's top element must be a LinearLayout
     * or bind throws ClassCastException.
     */
    private final LinearLayout rootView;

    public final Button btnConfirm;

    /**
     * Typed only as a TextView, so a layout may use any TextView subclass under btn_send_new_code.
     */
    public final TextView btnSendNewCode;

    public final AutoCompleteTextView edSmsCode;

    public final ProgressBar loginProgress;

    public final LinearLayout smsConfirmForm;

    private FragmentRegisterSmsBinding(LinearLayout rootView, Button btnConfirm, TextView btnSendNewCode,
            AutoCompleteTextView edSmsCode, ProgressBar loginProgress, LinearLayout smsConfirmForm) {
        this.rootView = rootView;
        this.btnConfirm = btnConfirm;
        this.btnSendNewCode = btnSendNewCode;
        this.edSmsCode = edSmsCode;
        this.loginProgress = loginProgress;
        this.smsConfirmForm = smsConfirmForm;
    }

    public static FragmentRegisterSmsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegisterSmsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater gets parent only for LayoutParams; attaching is done by the explicit
        // addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_register_sms, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRegisterSmsBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block acts as a single exit for failure: the first null lookup breaks out
        // with id set to the ID that failed, and any lookups after it never run.
        missingId: {
            id = R.id.btn_confirm;
            Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.btn_send_new_code;
            TextView btnSendNewCode = ViewBindings.findChildViewById(rootView, id);
            if (btnSendNewCode == null) {
                break missingId;
            }

            id = R.id.ed_sms_code;
            AutoCompleteTextView edSmsCode = ViewBindings.findChildViewById(rootView, id);
            if (edSmsCode == null) {
                break missingId;
            }

            id = R.id.login_progress;
            ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
            if (loginProgress == null) {
                break missingId;
            }

            id = R.id.sms_confirm_form;
            LinearLayout smsConfirmForm = ViewBindings.findChildViewById(rootView, id);
            if (smsConfirmForm == null) {
                break missingId;
            }

            // Reached only when all five views are non-null, so no public field of a returned
            // binding is ever null.
            return new FragmentRegisterSmsBinding((LinearLayout) rootView, btnConfirm, btnSendNewCode, edSmsCode,
                    loginProgress, smsConfirmForm);
        }
        // For example, if login_progress is missing, the text becomes "Missing required view with
        // ID: " followed by a name ending in id/login_progress.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
