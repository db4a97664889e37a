/*
 * Mutable token state combining an access string, an expiry instant in epoch milliseconds,
 * optional scopes, and a login, name and public id. A token response is converted by turning its
 * expires_in seconds into an absolute deadline. isValid checks that the string is non-empty and
 * the deadline lies ahead, and isAllowed treats null scopes as allowing everything.
 */
package com.lorbelia.api.token.model;

import com.lorbelia.api.Scopes;

public class MasterToken {

  protected String mAccessToken = "";
  protected String mLogin = "";
  protected String mName;
  protected String mPublicId;
  protected Scopes mScopes;
  /**
   * -1 means a default-constructed token is already expired.
   */
  protected long mValidUntil = -1;

  public MasterToken() {}

  /**
   * Long.MAX_VALUE means the token never expires by time.
   */
  public MasterToken(String accessToken) {
    mAccessToken = accessToken;
    mValidUntil = Long.MAX_VALUE;
  }

  public MasterToken(String accessToken, long validUntil, Scopes scopes, String name) {
    mAccessToken = accessToken;
    mValidUntil = validUntil;
    mScopes = scopes;
    mName = name;
  }

  public MasterToken(Token token) {
    setAccessToken(token.accessToken, token.expiresIn, null);
    mName = token.name;
  }

  public void assign(MasterToken token) {
    mLogin = token.mLogin;
    mScopes = token.mScopes;
    mValidUntil = token.mValidUntil;
    mAccessToken = token.mAccessToken;
    mName = token.mName;
  }

  /**
   * Clears the access string and scopes, which makes isValid false. Login, name and expiry are
   * kept.
   */
  public void clear() {
    mAccessToken = "";
    mScopes = null;
  }

  public String getAccessToken() {
    return mAccessToken;
  }

  public long getExpireTime() {
    return mValidUntil;
  }

  public String getLogin() {
    return mLogin;
  }

  public String getName() {
    return mName;
  }

  public String getPublicId() {
    return mPublicId;
  }

  public String getScopeString() {
    return mScopes != null ? mScopes.toString() : null;
  }

  public Scopes getScopes() {
    return mScopes;
  }

  public boolean isAllowed(String requestedScope) {
    return mScopes == null || mScopes.includes(requestedScope);
  }

  public boolean isValid() {
    final String at = getAccessToken();
    return at != null && !at.isEmpty() && System.currentTimeMillis() < mValidUntil;
  }

  /**
   * Example: expiresIn 3600 sets the deadline 3,600,000 ms after the current time.
   */
  private void setAccessToken(String accessToken, long expiresIn, Scopes scopes) {
    mAccessToken = accessToken;
    mScopes = scopes;
    mValidUntil = System.currentTimeMillis() + expiresIn * 1000L;
  }

  public void setAccessToken(Token token, Scopes scopes) {
    setAccessToken(token.accessToken, token.expiresIn, scopes);
    mScopes = scopes;
  }

  public void setLogin(String login) {
    mLogin = login;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setPublicId(String publicId) {
    mPublicId = publicId;
  }

  public void setScopes(Scopes scopes) {
    mScopes = scopes;
  }

}
