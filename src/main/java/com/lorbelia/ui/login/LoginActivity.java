/*
 * Hosts the login fragments in one container and runs at most one login task at a time. onCreate
 * shows the PIN fragment when a non-empty PIN and a stored "pinToken" exist, and the password form
 * otherwise. Fragments call back through the listener interface: login and pinLogin start a task,
 * and the task reports to onLoginResult or onLoginCancelled, which clear it. On success the main
 * screen opens with the launch extras forwarded. An unconfirmed account gets the SMS code
 * fragment, and onConfirmed then clears the stack and retries with the credentials kept by
 * setCreds.
 */
package com.lorbelia.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.core.model.MasterTokenEx;
import com.lorbelia.core.model.Preferences;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.core.utility.reporting.Reporting;
import com.lorbelia.ui.login.fragments.FragmentLogin;
import com.lorbelia.ui.login.fragments.FragmentPin;
import com.lorbelia.ui.login.fragments.FragmentSMSCode;
import com.lorbelia.ui.login.fragments.LoginFragmentBase;
import com.lorbelia.ui.login.model.LoginResult;
import com.lorbelia.ui.login.tasks.BaseLoginTask;
import com.lorbelia.ui.login.tasks.PinLoginTask;
import com.lorbelia.ui.login.tasks.UserLoginTask;
import com.lorbelia.ui.main.MainActivity;
import com.lorbelia.utility.WeakRefAsyncTask;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.ConnectException;

public class LoginActivity extends AppCompatActivity implements
        LoginFragmentBase.OnFragmentInteractionListener,
        FragmentManager.OnBackStackChangedListener,
        BaseLoginTask.ILoginHandler {
    /**
     * The running login task. While it is non-null, login and pinLogin ignore new requests. Only
     * onLoginResult and onLoginCancelled set it back to null.
     */
    private WeakRefAsyncTask<Void, Void, LoginResult, BaseLoginTask.ILoginHandler> mAuthTask = null;

    /**
     * Credentials last given to setCreds, reused by onConfirmed to retry the login after the
     * account is confirmed.
     */
    private String mPhone;
    private String mPass;

    private View mProgressView;

    private Account mAccount;

    /**
     * Fetches the push token asynchronously and only logs the token or the failure; nothing is
     * stored.
     */
    private void updateFirebasePushToken() {
        FirebaseMessaging
                .getInstance()
                .getToken()
                .addOnSuccessListener(token -> Logger.d("Firebase push token", token))
                .addOnFailureListener(exception -> Logger.e("Failed to get Firebase push token", exception));
    }

    @Override
    public void activate(String tmpLogin) {
        // Goes through pushFragment, so any pushed fragment is popped first and the SMS code
        // fragment sits directly above the initial one.
        pushFragment(FragmentSMSCode.newInstance(tmpLogin));
    }

    @Override
    public Account getAccount() {
        return mAccount;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void login(String login, String passwd) {
        // A task is already in flight, so this request is dropped rather than starting a parallel
        // login.
        if (null != mAuthTask) {
            return;
        }

        mAuthTask = new UserLoginTask(this, login, passwd);
        mAuthTask.execute((Void) null);
    }

    @Override
    public void navigateBack() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onBackStackChanged() {
        final FragmentManager mgr = getSupportFragmentManager();
        // Up is shown only while the back stack has entries; the initial fragment is never added,
        // so it shows no Up.
        showUp(0 != mgr.getBackStackEntryCount());

        // Tells the fragment now in the container that it is showing; fragments of other types are
        // skipped.
        final Fragment f = mgr.findFragmentById(R.id.fragment_container);
        if (!(f instanceof LoginFragmentBase)){
            return;
        }

        ((LoginFragmentBase) f).onShow();
    }

    @Override
    public void onConfirmed() {
        // Pops every entry, so the initial fragment is showing again before login is retried with
        // the saved phone and password.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        login(mPhone, mPass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mProgressView = findViewById(R.id.shield);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Reporting.checkCrashReport(this);

        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(this);
        final Preferences prefs = App.get().getPreferences();

        final String pin = prefs.getPin();
        // PIN login needs all three: a non-null PIN, a non-empty PIN, and a token stored under
        // "pinToken", which PinActivity saves together.
        final boolean havePin = null != pin
                && !pin.isEmpty()
                && prefs.hasToken("pinToken");

        final LoginFragmentBase base = havePin ? new FragmentPin() : new FragmentLogin();
        // The initial fragment is not added to the back stack, so Back from it leaves the
        // activity. A recreated activity gets its fragments and back stack back from the saved
        // state.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .replace(R.id.fragment_container, base)
                    .commit();
        }

        // Runs on every creation, including recreation, and only logs the result.
        updateFirebasePushToken();
    }

    @Override
    public void onLoginCancelled() {
        mAuthTask = null;
        showProgress(false);
    }

    @Override
    public void onLoginResult(LoginResult result) {
        // The task is cleared before branching, so every outcome below allows a new attempt.
        mAuthTask = null;
        showProgress(false);

        if (result.success()) {
            final Intent intent = new Intent(this, MainActivity.class);
            LauncherActivity.forwardLaunchInfo(getIntent(), intent);
            startActivity(intent);
            finish();
        } else {
            // There are three cases. A ConnectException shows its localized message. An error
            // equal to ACCOUNT_NOT_CONFIRMED, compared including the surrounding double quotes,
            // starts SMS activation. Anything else shows "hint: error".
            final boolean isConnectionProblem = result.exception instanceof ConnectException;

            final String message;
            if (isConnectionProblem){
                Logger.e("Login", result.exception);
                message = getString(R.string.msg_login_failed_s, result.exception.getLocalizedMessage());
            } else if ("\"ACCOUNT_NOT_CONFIRMED\"".equals(result.error)){
                Toast.makeText(this, R.string.msg_account_need_activation, Toast.LENGTH_LONG).show();
                activate(result.login);
                // Returning here skips the generic failure toast below.
                return;
            } else {
                message = getString(R.string.msg_login_failed_s, result.hint + ": " + result.error);
            }

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later successful login forwards the newest launch
        // extras to the main screen.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow acts as Back, popping the fragment stack or leaving the activity
        // when it is empty.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void pinLogin() {
        if (null != mAuthTask) {
            return;
        }

        // Uses the token PinActivity stored under "pinToken" in place of a password.
        MasterTokenEx token = App.get().getPreferences().restoreToken("pinToken");
        mAuthTask = new PinLoginTask(this, token);
        //noinspection unchecked
        mAuthTask.execute();
    }

    @Override
    public void pushFragment(Fragment fragment) {
        final FragmentManager fm = getSupportFragmentManager();
        // Clears the whole back stack first, so at most one pushed fragment lies above the initial
        // one and Back always returns to it.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The first two animations play on push (enter from the right, exit to the left), and the
        // last two reverse them on pop.
        fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.pull_in_right,
                        R.anim.push_out_left,
                        R.anim.pull_in_left,
                        R.anim.push_out_right
                )
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void setAccount(Account account) {
        mAccount = account;
        // Also publishes the account app-wide through App, in addition to keeping it here for
        // getAccount.
        App.get().setAccount(account);
    }

    @Override
    public void setCreds(String phone, String pass) {
        mPhone = phone;
        mPass = pass;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * Shows or hides the progress UI.
     */
    @Override
    public void showProgress(final boolean show) {
        // Hides with GONE rather than INVISIBLE, so the hidden shield takes no layout space.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showUp(boolean show) {
        final ActionBar actionBar = getSupportActionBar();
        // Skipped when there is no action bar.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }
}
