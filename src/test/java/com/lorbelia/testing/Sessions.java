package com.lorbelia.testing;

import android.content.Context;

import com.lorbelia.App;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.login.model.LoginResult;
import com.lorbelia.ui.login.tasks.BaseLoginTask;
import com.lorbelia.ui.login.tasks.UserLoginTask;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Accounts on the replacement server and sessions in the app, for tests that start behind the
 * login.
 */
public final class Sessions {
    /**
     * A confirmed account with a login of its own; returns the login. The password is "secret".
     */
    public static String newAccount(String name) {
        String login = TestServer.newLogin(name);
        TestServer.get().addAccount(login, "secret", null, name, "Tester", true);
        return login;
    }

    /**
     * Logs in with the password through the app's own login flow, run on the calling thread.
     */
    public static LoginResult signIn(String login) {
        BaseLoginTask.ILoginHandler handler = new BaseLoginTask.ILoginHandler() {
            @Override
            public void showProgress(boolean show) {
            }

            @Override
            public void onLoginResult(LoginResult result) {
            }

            @Override
            public void onLoginCancelled() {
            }

            @Override
            public void setAccount(Account account) {
                App.get().setAccount(account);
            }

            @Override
            public Context getContext() {
                return App.get();
            }
        };
        try {
            return new UserLoginTask(handler, login, "secret").runFlow();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
