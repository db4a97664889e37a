/*
 * Lets the user set a new password from two fields that a PasswordValidator checks together.
 * Pressing the change button validates them and, if they pass, sends an Account with only its
 * password set to UserAPI.update. Progress is shown while the call runs; success shows a message
 * and pops back to the previous screen, and any failure shows a connection error toast.
 */
package com.lorbelia.ui.profile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.utility.forms.IFieldValidator;
import com.lorbelia.utility.forms.PasswordValidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Collection;
import java.util.Vector;

public class FragmentChangePassword extends ProfileFragmentBase {
    @BindView(R.id.password)
    protected EditText mPassword;

    @BindView(R.id.password_confirm)
    protected EditText mPasswordConfirm;

    /**
     * Rebuilt in each onCreateView because each validator holds the EditTexts of the current view.
     */
    private Vector<IFieldValidator> m_validators = new Vector<>();

    private Unbinder mUnbinder;

    public FragmentChangePassword() {
    }

    public static Fragment newInstance() {
        return new FragmentChangePassword();
    }

    /**
     * Stops at the first failing validator, so later ones are not checked; an empty collection
     * counts as valid.
     */
    private static boolean validate (Collection<IFieldValidator> validators) {
        for (IFieldValidator v : validators) {
            if (!v.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // super.onAttach must run first, since it stores the owner that setTitle forwards to.
        setTitle(R.string.title_change_password);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, null);

        // bind to the view members
        mUnbinder = ButterKnife.bind(this, view);

        // Clearing first keeps validators bound to an earlier, destroyed view from piling up.
        m_validators.clear();

        m_validators.add(new PasswordValidator(mPassword, mPasswordConfirm));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the view references; unbinding a second time throws an IllegalStateException.
        mUnbinder.unbind();
    }

    @OnClick(R.id.btn_change)
    protected void saveValues() {

        if (!validate(m_validators)) {
            return;
        }

        // Sent only after validation passes, so a mismatched or rejected password never reaches
        // the server.
        updatePassword(mPassword.getText().toString());
    }

    public void updatePassword (String password) {

        Account account = new Account();

        account.setPassword(password);

        // If no service is created, nothing is sent and no progress or message is shown.
        UserAPI service = App.get().getAPIFactory().create(UserAPI.class, Constants.UserAPIApi);

        if (null != service) {
            showProgress(true);
            service.
                    update(account).
                    enqueue(new Callback<Void>() {
                        @Override
                        public void onFailure(Call<Void> call, Throwable throwable) {
                            // Progress is hidden on both outcomes so the shield never stays up.
                            showProgress(false);
                            showError(R.string.msg_connection_error);
                        }

                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            showProgress(false);
                            // A non-success status is logged and shown with the same message as a
                            // network failure.
                            if (!response.isSuccessful()) {
                                Logger.e(FragmentChangePassword.class.getName(), response);
                                showError(R.string.msg_connection_error);
                            }
                            else {
                                showMessage(R.string.msg_password_changed);
                                // Success leaves this screen, returning to the profile that pushed
                                // it.
                                navigateBack();
                            }
                        }
                    });
        }
    }
}
