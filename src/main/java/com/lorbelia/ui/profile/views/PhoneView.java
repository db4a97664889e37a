/*
 * Shows a phone number and, only for paired contacts, call and SMS buttons. setPhone fills the row
 * and stores a ready-made Intent in each button's tag, and onClick launches whatever Intent the
 * clicked button carries.
 */
package com.lorbelia.ui.profile.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelia.R;

public class PhoneView extends LinearLayout implements View.OnClickListener {
    public PhoneView(Context context) {
        super(context);
    }

    public PhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // The Intent comes from the view's tag, set in setPhone; a view with no tag does nothing.
        Intent intent = (Intent) v.getTag();
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    public void setPhone(String phone, boolean isPaired) {
        // A null or empty number hides the whole row, and the label and buttons are left as they
        // were.
        if (phone == null || phone.length() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.lbl_phone)).setText(phone);
        ImageButton btnCall = findViewById(R.id.btn_call);
        ImageButton btnSms = findViewById(R.id.btn_SMS);
        // Both buttons share the pairing flag, so an unpaired contact shows only the number.
        btnCall.setVisibility(isPaired ? VISIBLE : GONE);
        btnSms.setVisibility(isPaired ? VISIBLE : GONE);

        if (isPaired) {
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
            // the SMS Intent opens a message to the same number.
            btnCall.setTag(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
            btnSms.setTag(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null)));
            btnCall.setOnClickListener(this);
            btnSms.setOnClickListener(this);
        }
    }
}
