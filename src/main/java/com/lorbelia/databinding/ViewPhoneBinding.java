/*
 * Gives typed access to a phone-entry layout whose root is a PhoneView holding call and SMS image
 * buttons and a label. Both inflate methods end in bind, which looks up each required child and
 * throws with the missing view's resource name if one is absent. bind can also be called directly
 * on a root that is already in the view tree.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;
import com.lorbelia.ui.profile.views.PhoneView;

public final class ViewPhoneBinding {
    @NonNull
    private final PhoneView rootView;

    @NonNull
    public final ImageButton btnCall;

    @NonNull
    public final ImageButton btnSMS;

    @NonNull
    public final TextView lblPhone;

    /**
     * Never looked up: bind sets it to the root view itself, so it and rootView are the same
     * object.
     */
    @NonNull
    public final PhoneView lblPhone1;

    @NonNull
    public static ViewPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public static ViewPhoneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached makes inflate return the layout root rather than the parent, which
        // is what bind needs. The view is then added by hand, so parent must be non-null when
        // attachToParent is true.
        View view = inflater.inflate(R.layout.view_phone, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public PhoneView getRootView() {
        return rootView;
    }

    private ViewPhoneBinding(@NonNull PhoneView rootView, @NonNull ImageButton btnCall,
            @NonNull ImageButton btnSMS, @NonNull TextView lblPhone,
            @NonNull PhoneView lblPhone1) {
        this.rootView = rootView;
        this.btnCall = btnCall;
        this.btnSMS = btnSMS;
        this.lblPhone = lblPhone;
        this.lblPhone1 = lblPhone1;
    }

    @NonNull
    public static ViewPhoneBinding bind(@NonNull View rootView) {
        // id holds the first required view that could not be found
        int id;
        // id is set before each search, so a break leaves it naming the first missing view. The
        // checks run in the order call, SMS, label.
        missingId: {
            id = R.id.btn_call;
            ImageButton btnCall = ViewBindings.findChildViewById(rootView, id);
            if (btnCall == null) {
                break missingId;
            }

            id = R.id.btn_SMS;
            ImageButton btnSMS = ViewBindings.findChildViewById(rootView, id);
            if (btnSMS == null) {
                break missingId;
            }

            id = R.id.lbl_phone;
            TextView lblPhone = ViewBindings.findChildViewById(rootView, id);
            if (lblPhone == null) {
                break missingId;
            }

            PhoneView lblPhone1 = (PhoneView) rootView;

            return new ViewPhoneBinding((PhoneView) rootView, btnCall, btnSMS, lblPhone,
                    lblPhone1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
