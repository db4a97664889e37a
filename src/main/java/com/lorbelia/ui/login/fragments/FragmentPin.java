package com.lorbelia.ui.login.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.core.model.Preferences;

/**
 * PIN login. The PIN that PinActivity stored is checked here; on a match the owner logs in with
 * the stored "pinToken".
 */
public class FragmentPin extends LoginFragmentBase {
    /**
     * The same length PinActivity asks for.
     */
    private static final int sPIN_LENGTH = 5;

    private EditText mPin;

    public FragmentPin() {
    }

    /**
     * A wrong PIN clears the field for another try. Without a valid PIN token the password form is
     * shown instead.
     */
    private void checkPin(String pin) {
        final Preferences prefs = App.get().getPreferences();
        final OnFragmentInteractionListener owner = getOwner();
        if (owner == null) {
            return;
        }

        if (!pin.equals(prefs.getPin())) {
            showError(R.string.msg_wrong_pin);
            mPin.getText().clear();
            return;
        }

        if (!prefs.hasToken("pinToken")) {
            showError(R.string.msg_pin_expired);
            owner.pushFragment(new FragmentLogin());
            return;
        }

        owner.pinLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_pin, container, false);

        mPin = view.findViewById(R.id.ed_pin);
        mPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked once the last digit is typed.
                if (sPIN_LENGTH == s.length()) {
                    checkPin(s.toString());
                }
            }
        });

        view.findViewById(R.id.btn_use_password).setOnClickListener(v -> {
            final OnFragmentInteractionListener owner = getOwner();
            if (owner != null) {
                owner.pushFragment(new FragmentLogin());
            }
        });

        return view;
    }

    @Override
    public void onShow() {
        setTitle(R.string.title_pin);
    }
}
