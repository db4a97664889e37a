/*
 * Sets up a five-character PIN on a ViewFlipper: the setup button moves to the entry page, then a
 * full entry moves to the repeat page. A mismatch clears both fields and slides back. A match
 * exchanges for a token with PIN-access scopes plus "offline", stores it with the login and scopes
 * under "pinToken", and saves the PIN. The activity finishes after any reply or failure, but
 * stores only on a successful response. Views and handlers are bound by ButterKnife in onCreate.
 */
package com.lorbelia.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.Security;
import com.lorbelia.api.token.Constants;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.model.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

public class PinActivity extends AppCompatActivity {
    @BindView(R.id.cnt_switcher)
    public ViewFlipper mCntSwitcher;

    @BindView(R.id.ed_set_pin)
    public EditText mPinEnter;
    @BindView(R.id.ed_repeat_pin)
    public EditText mPinRepeat;
    @BindView(R.id.progress)
    public View mProgress;

    /**
     * The first entry, kept to compare against the repeat; it is emptied on mismatch.
     */
    private String mPin;

    /**
     * Focusing alone does not open the keyboard, so it is also requested explicitly.
     */
    private void focus(EditText v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        ButterKnife.bind(this);
    }

    @OnTextChanged(value = R.id.ed_set_pin, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onPinEntered(CharSequence s) {
        // Acts only when the text is exactly 5 characters long; for example, 4 or 6 characters do
        // nothing.
        if (5 != s.length()) {
            return;
        }

        mCntSwitcher.setInAnimation(this, R.anim.pull_in_right);
        mCntSwitcher.setOutAnimation(this, R.anim.push_out_left);
        mCntSwitcher.showNext();
        mPin = s.toString();
        focus(mPinRepeat);
    }

    @OnTextChanged(value = R.id.ed_repeat_pin, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onPinRepeat(CharSequence s) {
        if (5 != s.length()) {
            return;
        }

        // Clearing both fields fires the text callbacks again, but with length 0 they return early
        // and do not re-trigger the flow.
        if (!mPin.equals(s.toString())) {
            mPin = "";
            mPinEnter.getText().clear();
            mPinRepeat.getText().clear();
            mCntSwitcher.setInAnimation(this, R.anim.pull_in_left);
            mCntSwitcher.setOutAnimation(this, R.anim.push_out_right);
            mCntSwitcher.showPrevious();
            focus(mPinEnter);
            Toast.makeText(this, R.string.msg_wrong_pin, Toast.LENGTH_SHORT).show();
            return;
        }


        // The scopes are also saved on the token, so the token records what it was issued for.
        final Scopes scopes = Scopes.fromClass(Security.Access.PIN, APIFactory.sServices);


        mProgress.setVisibility(View.VISIBLE);

        APIFactory factory = App.get().getAPIFactory();
        final String login = factory.getLogin();
        TokensAPI api = factory.create(TokensAPI.class, Constants.getTokenAPI());

        // The request map is an anonymous HashMap subclass filled in its instance initializer,
        // holding only "scopes".
        api.exchange(new HashMap<String, String>() {
            {
                put("scopes", scopes.toString() + " offline");
            }
        }).enqueue(new Callback<Token>() {
            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // The reply can arrive after the activity began finishing; no UI work is done
                // then.
                if (isFinishing()) {
                    return;
                }

                // On a network failure nothing is stored and the screen simply closes, so no PIN
                // login becomes available.
                mProgress.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (isFinishing()) {
                    return;
                }

                mProgress.setVisibility(View.GONE);
                // An unsuccessful response also falls through to finish without storing, so the
                // PIN and token are saved only together.
                if (response.isSuccessful()) {
                    final Token token = response.body();
                    MasterToken pinToken = new MasterToken(token);
                    pinToken.setLogin(login);
                    pinToken.setScopes(scopes);
                    final Preferences prefs = App.get().getPreferences();
                    prefs.storeToken("pinToken", pinToken);
                    prefs.setPin(mPin);
                }

                finish();
            }
        });
    }

    @OnClick(R.id.btn_setup_pin)
    public void startClicked(View v) {
        // Advances from the intro page to the PIN entry page.
        mCntSwitcher.showNext();
        focus(mPinEnter);
    }
}
