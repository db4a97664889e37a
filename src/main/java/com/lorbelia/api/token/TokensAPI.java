/*
 * Retrofit interface for obtaining tokens. It can exchange or log in with credential maps, request
 * session and device tokens, and sign in or set up and reset a PIN code. Two calls carry a Scope
 * annotation naming the session-token scope; the rest carry none.
 */
package com.lorbelia.api.token;

import com.lorbelia.api.Scope;
import com.lorbelia.api.token.model.PinData;
import com.lorbelia.api.token.model.PinResetData;
import com.lorbelia.api.token.model.PinSetupData;
import com.lorbelia.api.token.model.PinSignInData;
import com.lorbelia.api.token.model.SignInData;
import com.lorbelia.api.token.model.Token;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface TokensAPI {

  @Scope("session_token.create")
  @POST("Token/Exchange")
  Call<Token> exchange(@Body Map<String, String> authData);

  /**
   * The login string is sent as the request body.
   */
  @Scope("session_token.create")
  @POST("SessionToken")
  Call<Token> acquireSec(@Body String login);

  /**
   * Sends no request body.
   */
  @POST("DeviceToken")
  Call<Token> deviceToken();

  @POST("Token")
  Call<Token> login(@Body Map<String, String> authData);

  @POST("PinCode/reset")
  Call<PinData> pinReset(@Body PinResetData authData);

  @POST("PinCode/setup")
  Call<PinData> pinSetup(@Body PinSetupData authData);

  @POST("SignIn/pin")
  Call<Token> pinSignIn(@Body PinSignInData authData);

  @POST("SignIn")
  Call<Token> signIn(@Body SignInData authData);

}
