// Stand-in for a Facebook access token: the token string and the current token; not the real SDK.
package com.facebook;

import android.util.Log;

public class AccessToken {
  private static volatile AccessToken current;
  private final String token;

  public AccessToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }

  public static AccessToken getCurrentAccessToken() {
    return current;
  }

  public static void setCurrentAccessToken(AccessToken token) {
    current = token;
    Log.d("AccessToken", token == null ? "current token cleared" : "current token set");
  }
}
