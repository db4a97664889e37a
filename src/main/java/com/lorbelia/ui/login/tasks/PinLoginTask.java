/*
 * Logs in with a stored MasterToken. The login name is taken from the token, runFlow installs the
 * token as the factory's access token, and the shared fetchUser steps then run with "PIN" as the
 * login method.
 */
package com.lorbelia.ui.login.tasks;

import com.lorbelia.App;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.ui.login.model.LoginResult;

import java.io.IOException;

public final class PinLoginTask extends BaseLoginTask {

    private final MasterToken token;

    public PinLoginTask(ILoginHandler handler, MasterToken token) {
        super(handler, token.getLogin());
        this.token = token;
    }

    @Override
    public LoginResult runFlow() throws IOException {
        APIFactory apiFactory = App.get().getAPIFactory();
        apiFactory.setAccessToken(token);

        return fetchUser(apiFactory, "PIN");
    }
}
