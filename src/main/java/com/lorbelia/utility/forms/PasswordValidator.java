/*
 * Checks a password and its confirmation field together. The constructor registers one validator
 * as the text watcher of both fields, so any edit in either field reruns the same check and
 * refreshes both error markers. isValid runs the same check but also moves focus to the field at
 * fault, for use at submit time.
 */
package com.lorbelia.utility.forms;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lorbelia.R;
import com.lorbelia.utility.UI;

public class PasswordValidator implements TextWatcher, IFieldValidator {

    private final EditText mPassword;
    private final EditText mConfirm;

    public PasswordValidator(EditText mPassword, EditText mConfirm) {
        this.mPassword = mPassword;
        this.mConfirm = mConfirm;

        mPassword.addTextChangedListener(this);
        mConfirm.addTextChangedListener(this);
    }

    /**
     * Clears both errors first so a fixed problem stops showing, then reports at most one problem.
     * An empty password skips the strength rule but must still match the confirmation. For
     * example, an empty password with confirmation "a" flags the confirm field. The strength rule
     * is checked before matching, so a weak password is reported even when both fields agree.
     */
    private boolean validate(boolean focus) {

        Context context = mPassword.getContext();

        mPassword.setError(null);
        mConfirm.setError(null);

        String  passwordValue = mPassword.getText().toString(),
                confirmValue = mConfirm.getText().toString();

        if (!TextUtils.isEmpty(passwordValue) && !UI.isPasswordValid(passwordValue)) {
            mPassword.setError(context.getString(R.string.error_invalid_password));
            if (focus) mPassword.requestFocus();
            return false;

        } else if (!passwordValue.equals(confirmValue)) {
            mConfirm.setError(context.getString(R.string.error_mismatch_password));
            if(focus) mConfirm.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean isValid() {
        return validate(true);
    }

    /**
     * Revalidates while the user types, without moving focus away from the field being edited.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        validate(false);
    }
}
