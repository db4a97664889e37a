/*
 * Runs sign-in against the replacement server from TestServer. A token is requested through
 * TokensAPI, handed to APIFactory, and then used for an authenticated account read through
 * UserAPI. Each test registers a fresh login, so the cases share no account on the one server. The
 * second case covers the refusals: a wrong password, and a token that the server has expired.
 */
package com.lorbelia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorbelia.api.token.Constants;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.SignInData;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.TestServer;

import org.junit.Test;

import retrofit2.Response;

public class SignInTest {
    private final ReplacementServer mServer = TestServer.get();

    /**
     * Builds the sign-in body. Scopes go as their string form; the device id and platform are
     * fixed values.
     */
    private static SignInData signIn(String login, String password, Scopes scopes) {
        SignInData sid = new SignInData();
        sid.Login = login;
        sid.Password = password;
        sid.Scopes = scopes.toString();
        sid.DeviceId = "device-1";
        sid.Platform = "Android";
        return sid;
    }

    @Test
    public void signInThenReadTheCurrentUser() throws Exception {
        String login = TestServer.newLogin("anna");
        mServer.addAccount(login, "secret", "+70000000001", "Anna", "Petrova", true);
        APIFactory factory = new APIFactory();
        Scopes scopes = Scopes.fromClass(APIFactory.sServices);

        Response<Token> res = factory.create(TokensAPI.class, Constants.getTokenAPI())
                .signIn(signIn(login, "secret", scopes)).execute();
        assertTrue(res.isSuccessful());
        // After setAccessToken stores the login, token and scopes, isLoggedIn turns true, and the
        // account read that follows succeeds with the token.
        factory.setAccessToken(login, res.body(), scopes);
        assertTrue(factory.isLoggedIn());

        Account account = factory.create(UserAPI.class, com.lorbelia.api.user.Constants.getAPI()).getAccount().execute().body();
        assertNotNull(account);
        assertEquals(login, account.getLogin());
        assertEquals("Anna", account.getFirstName());
    }

    @Test
    public void wrongPasswordAndSpentTokenAreRefused() throws Exception {
        String login = TestServer.newLogin("boris");
        mServer.addAccount(login, "secret", null, "Boris", "Orlov", true);
        APIFactory factory = new APIFactory();
        Scopes scopes = Scopes.fromClass(APIFactory.sServices);
        TokensAPI tokens = factory.create(TokensAPI.class, Constants.getTokenAPI());

        Response<Token> wrong = tokens.signIn(signIn(login, "guess", scopes)).execute();
        assertFalse(wrong.isSuccessful());
        // The error body is a JSON string, so the expected text keeps its quotes.
        assertEquals("\"INVALID_LOGIN_OR_PASSWORD\"", RetrofitErrorHandler.getErrorString(wrong));

        factory.setAccessToken(login, tokens.signIn(signIn(login, "secret", scopes)).execute().body(), scopes);
        // expireTokens invalidates the token just stored, so the next authenticated read must come
        // back as HTTP 401.
        mServer.expireTokens(login);
        assertEquals(401, factory.create(UserAPI.class, com.lorbelia.api.user.Constants.getAPI()).getAccount().execute().code());
    }
}
