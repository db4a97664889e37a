/*
 * Reads the login passed to newInstance from the fragment arguments and uses it for both server
 * calls. Confirming sends the trimmed code and, on success, hands over to the owner; asking for a
 * new code only reports whether the request went through. A failure of either request is shown and
 * the screen stays as it is, so the user can retry.
 */
package com.lorbelia.ui.login.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorbelia.R;
import com.lorbelia.databinding.FragmentRegisterSmsBinding;

/**
 * Activates an unconfirmed account with the code the server sent by SMS, or asks for a new code.
 * On success the owner logs in again with the saved credentials.
 */
public class FragmentSMSCode extends LoginFragmentBase {
    private static final String sLOGIN = "login";

    private FragmentRegisterSmsBinding mBinding;

    public FragmentSMSCode() {
    }

    /**
     * The login goes into the arguments rather than a field, so it survives the fragment being
     * recreated by the system.
     */
    public static Fragment newInstance(String login) {
        final FragmentSMSCode fragment = new FragmentSMSCode();
        final Bundle args = new Bundle();
        args.putString(sLOGIN, login);
        fragment.setArguments(args);
        return fragment;
    }

    private String getLogin() {
        final Bundle args = getArguments();
        // Null when the fragment was made without arguments, as through the public no-argument
        // constructor instead of newInstance.
        return args != null ? args.getString(sLOGIN) : null;
    }

    private void confirm() {
        final String code = mBinding.edSmsCode.getText().toString().trim();
        // A blank or all-space code is refused here without a request.
        if (TextUtils.isEmpty(code)) {
            showError(R.string.error_empty_sms_code);
            return;
        }

        callAsync(getService().sendSMSCode(getLogin(), code),
                (call, response) -> {
                    if (!response.isSuccessful()) {
                        showRequestError(response);
                        return;
                    }
                    final OnFragmentInteractionListener owner = getOwner();
                    if (owner != null) {
                        owner.onConfirmed();
                    }
                },
                (call, error) -> showRequestException(error));
    }

    private void requestNewCode() {
        callAsync(getService().requestSMSCode(getLogin(), ""),
                (call, response) -> {
                    if (response.isSuccessful()) {
                        showMessage(getString(R.string.msg_sms_code_sent));
                    } else {
                        showRequestError(response);
                    }
                },
                (call, error) -> showRequestException(error));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentRegisterSmsBinding.inflate(inflater, container, false);

        // The binding's progress view is handed to the base, for the calls made by confirm and
        // requestNewCode.
        setProgressView(mBinding.loginProgress);
        mBinding.btnConfirm.setOnClickListener(v -> confirm());
        mBinding.btnSendNewCode.setOnClickListener(v -> requestNewCode());

        return mBinding.getRoot();
    }

    @Override
    public void onShow() {
        setTitle(R.string.title_sms_code);
    }
}
