/*
 * Gson-mapped token response; expires_in holds the lifetime in seconds, which MasterToken converts
 * to milliseconds.
 */
package com.lorbelia.api.token.model;

import com.google.gson.annotations.SerializedName;

public class Token {

  @SerializedName("access_token") public String accessToken;
  @SerializedName("expires_in") public int expiresIn;
  public String name;
  public String publicId;

}
