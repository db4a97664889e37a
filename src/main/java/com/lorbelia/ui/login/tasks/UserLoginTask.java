/*
 * Password login. runFlow fills SignInData with the login, the password, the scope string for
 * APIFactory.sServices, a fixed app id, the device UUID and the platform, then sends it to the
 * token service synchronously. If the sign-in fails, it returns the result from returnError and
 * never calls fetchUser. If it succeeds, it stores the returned token as the access token for this
 * login and these scopes, and continues with fetchUser using "password" as the method.
 */
package com.lorbelia.ui.login.tasks;

import com.lorbelia.App;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.token.Constants;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.SignInData;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.core.CoreApp;
import com.lorbelia.ui.login.model.LoginResult;

import java.io.IOException;

public final class UserLoginTask extends BaseLoginTask {
    private final String password;
    public UserLoginTask(ILoginHandler handler, String login, String password) {
        super(handler, login);
        this.password = password;
    }

    @Override
    public LoginResult runFlow() throws IOException {
        Scopes scopes = Scopes.fromClass(APIFactory.sServices);

        SignInData sid = new SignInData();
        sid.Login = getLogin();
        sid.Password = password;
        sid.Scopes = scopes.toString();

        sid.AppId = "secunit.ru";
        sid.DeviceId = CoreApp.getCore().getDeviceUUID();
        sid.Platform = "Android";
        APIFactory apiFactory = App.get().getAPIFactory();
        TokensAPI tokenAPI = apiFactory.create(TokensAPI.class, Constants.getTokenAPI());

        retrofit2.Response<Token> signInResponse = tokenAPI.signIn(sid).execute();

        if (!signInResponse.isSuccessful()) {
            return returnError(signInResponse, "Login error");
        }

        Token serviceToken = signInResponse.body();

        // The same scopes object that went into the request is stored with the token, so the two
        // always match.
        apiFactory.setAccessToken(getLogin(), serviceToken, scopes);

        return fetchUser(apiFactory, "password");
    }
}
