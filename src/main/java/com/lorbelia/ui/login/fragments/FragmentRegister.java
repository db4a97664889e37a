/*
 * Checks the form, posts a new account built from the entered phone number and password, and on a
 * successful answer hands the same credentials to the owner. The validators are rebuilt in
 * onCreateView and read the bound fields, so register only works once the view exists. A failed
 * request, answered or not, is shown and leaves the form filled for another try.
 */
package com.lorbelia.ui.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.databinding.FragmentRegisterBinding;
import com.lorbelia.utility.forms.Forms;
import com.lorbelia.utility.forms.IFieldValidator;
import com.lorbelia.utility.forms.PasswordValidator;
import com.lorbelia.utility.forms.TextValidator;

import java.util.Vector;

/**
 * Creates an account whose login is the phone number. The server leaves it unconfirmed and sends
 * an SMS code, so the owner goes on to the activation screen with the new credentials.
 */
public class FragmentRegister extends LoginFragmentBase {
    /**
     * Rebuilt with each view and run together by Forms.validate before any request is made.
     */
    private final Vector<IFieldValidator> mValidators = new Vector<>();
    private FragmentRegisterBinding mBinding;

    public FragmentRegister() {
    }

    public static Fragment newInstance() {
        return new FragmentRegister();
    }

    private void register() {
        if (!Forms.validate(mValidators)) {
            return;
        }

        // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
        final String phone = mBinding.login.getText().toString().trim();
        final String password = mBinding.password.getText().toString();

        final Account account = new Account();
        account.setLogin(phone);
        account.setPhone(phone);
        account.setPassword(password);

        callAsync(getService().register(account),
                (call, response) -> {
                    if (!response.isSuccessful()) {
                        showRequestError(response);
                        return;
                    }
                    // The login is stored even when the owner is gone, so the login form can fill
                    // it in later.
                    App.get().getPreferences().setLogin(phone);
                    final OnFragmentInteractionListener owner = getOwner();
                    if (owner != null) {
                        owner.setCreds(phone, password);
                        owner.activate(phone);
                    }
                },
                (call, error) -> showRequestException(error));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentRegisterBinding.inflate(inflater, container, false);

        // The shield layout's root is handed to the base as its progress view.
        setProgressView(mBinding.shield.getRoot());

        // PasswordValidator lets two empty fields pass, so the password also has to be non-empty.
        mValidators.clear();
        mValidators.add(new TextValidator(mBinding.login, true));
        mValidators.add(new TextValidator(mBinding.password, true));
        mValidators.add(new PasswordValidator(mBinding.password, mBinding.passwordConfirm));

        mBinding.btnRegister.setOnClickListener(v -> register());

        return mBinding.getRoot();
    }

    @Override
    public void onShow() {
        setTitle(R.string.title_register);
    }
}
