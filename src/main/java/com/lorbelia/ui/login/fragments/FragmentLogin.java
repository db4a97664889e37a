package com.lorbelia.ui.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.utility.forms.Forms;
import com.lorbelia.utility.forms.IFieldValidator;
import com.lorbelia.utility.forms.TextValidator;

import java.util.Vector;

/**
 * Password login form. It saves the credentials with the owner, so a later activation can log in
 * again, and leaves the login itself to the owner's task.
 */
public class FragmentLogin extends LoginFragmentBase {
    private final Vector<IFieldValidator> mValidators = new Vector<>();
    private EditText mLogin;
    private EditText mPassword;

    public FragmentLogin() {
    }

    /**
     * Does nothing while a field is empty. The login is stored, so the next start and the re-login
     * dialog know it.
     */
    private void attemptLogin() {
        if (!Forms.validate(mValidators)) {
            return;
        }

        final String login = mLogin.getText().toString().trim();
        final String password = mPassword.getText().toString();

        App.get().getPreferences().setLogin(login);

        final OnFragmentInteractionListener owner = getOwner();
        if (owner != null) {
            owner.setCreds(login, password);
            owner.login(login, password);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login, container, false);

        mLogin = view.findViewById(R.id.login);
        mPassword = view.findViewById(R.id.password);

        final Preferences prefs = App.get().getPreferences();
        mLogin.setText(prefs.getLogin());

        // The view can be recreated while this instance lives on, so validators of an old view go.
        mValidators.clear();
        mValidators.add(new TextValidator(mLogin, true));
        mValidators.add(new TextValidator(mPassword, true));

        mPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                attemptLogin();
                return true;
            }
            return false;
        });

        view.findViewById(R.id.btn_login).setOnClickListener(v -> attemptLogin());
        view.findViewById(R.id.btn_register).setOnClickListener(v -> {
            final OnFragmentInteractionListener owner = getOwner();
            if (owner != null) {
                owner.pushFragment(FragmentRegister.newInstance());
            }
        });

        return view;
    }

    @Override
    public void onShow() {
        setTitle(R.string.title_login);
    }
}
