/*
 * Runs a login flow off the main thread and hands a LoginResult to an ILoginHandler obtained
 * through getOwner, which may return null. The constructor turns progress on and shows a toast, so
 * the task must be created on the main thread. doInBackground runs the subclass's runFlow and
 * turns any exception into a failed result; onPostExecute or onCancelled then notify the handler
 * if it still exists. Subclasses set up an access token and then call fetchUser. fetchUser loads
 * the account, passes it to the handler, logs the login event, fetches a device token if none is
 * stored, and finally tries to get a security token through loginSecurity.
 */
package com.lorbelia.ui.login.tasks;

import android.content.Context;
import android.widget.Toast;

import com.lorbelia.R;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.app.model.DeviceToken;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.login.model.LoginResult;
import com.lorbelia.utility.WeakRefAsyncTask;
import com.lorbelia.utility.analytics.Analytics;

import java.io.IOException;
import java.net.ConnectException;

import retrofit2.Response;

public abstract class BaseLoginTask extends WeakRefAsyncTask<Void, Void, LoginResult, BaseLoginTask.ILoginHandler> {
    public BaseLoginTask(ILoginHandler owner, String login) {
        super(owner);

        this.login = login;
        owner.showProgress(true);
        Toast.makeText(owner.getContext(), R.string.msg_signing_in, Toast.LENGTH_SHORT).show();
    }

    public interface ILoginHandler {
        void showProgress(boolean show);

        void onLoginResult(LoginResult result);

        void onLoginCancelled();

        void setAccount(Account account);

        Context getContext();
    }

    private final String login;

    @Override
    protected LoginResult doInBackground(Void... voids) {
        LoginResult loginResult;
        try {
            loginResult = runFlow();
        } catch (ConnectException e) {
            loginResult = new LoginResult(login, "Other error", e);
        } catch (Exception e) {
            e.printStackTrace();
            loginResult = new LoginResult(login, "Other error", e);
        }
        return loginResult;
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        ILoginHandler owner = getOwner();
        if (null != owner) owner.onLoginResult(result);
    }

    public abstract LoginResult runFlow() throws IOException;

    @Override
    protected void onCancelled() {
        ILoginHandler owner = getOwner();
        if (null != owner) owner.onLoginCancelled();
    }

    /**
     * Logs the message with the HTTP code and error text, then returns a result with message as
     * hint and the error text as error. For example, a 401 response with body "denied" logs "401:
     * denied".
     */
    protected final <T> LoginResult returnError(Response<T> response, String message) {
        String errorStr = RetrofitErrorHandler.getErrorString(response);
        Logger.e(message, response.code() + ": " + errorStr);
        return new LoginResult(login, message, errorStr);
    }

    /**
     * Failures here are only logged and never turn the login into an error.
     */
    private void fetchDeviceToken(TokensAPI tokensAPI) throws IOException {
        Response<Token> tokenResponse = tokensAPI.deviceToken().execute();
        if (!tokenResponse.isSuccessful())
            Logger.e("Failed to fetch device token", tokenResponse);
        else {
            Token token = tokenResponse.body();
            if (token == null) {
                Logger.e("fetchDeviceToken", "Failed to fetch device token: empty response");
            } else {
                DeviceToken.INSTANCE.set(token);
            }
        }

    }

    protected final LoginResult fetchUser(APIFactory apiFactory, String method) throws IOException {
        UserAPI userAPI = apiFactory.create(UserAPI.class, Constants.getAPI());

        Response<Account> accountResponse = userAPI.getAccount().execute();

        if (!accountResponse.isSuccessful()) {
            return returnError(accountResponse, "User Account Error");
        }

        ILoginHandler owner = getOwner();
        // If the handler is gone, the flow stops before logging analytics or fetching tokens and
        // returns null instead of a LoginResult.
        if (owner == null) return null;

        owner.setAccount(accountResponse.body());

        Analytics.get().logLoginEvent(method);
        TokensAPI tokensAPI = apiFactory.create(TokensAPI.class, com.lorbelia.api.token.Constants.getTokenAPI());

        // The device token is fetched only when DeviceToken holds none, so later logins in the
        // same process skip this request.
        if (!DeviceToken.INSTANCE.has()) {
            fetchDeviceToken(tokensAPI);
        }

        return loginSecurity(apiFactory, tokensAPI);
    }

    protected final String getLogin() { return login; }

    protected final LoginResult loginSecurity(APIFactory apiFactory, TokensAPI tokensAPI) throws IOException {
        // Uses the scopes of the security service classes, which are separate from the
        // APIFactory.sServices scopes used when signing in.
        Scopes scopes = Scopes.fromClass(APIFactory.sSecurityServices);
        Response<Token> securityResponse = tokensAPI.acquireSec(scopes.toString()).execute();

        if (!securityResponse.isSuccessful()) {
            // Without a security token the login still counts as successful
            return new LoginResult(login);
        }

        Token secToken = securityResponse.body();
        // Stores the security token for this login together with the scopes it was requested for.
        apiFactory.setSecurityToken(login, secToken, scopes);

        return new LoginResult(login);
    }
}
