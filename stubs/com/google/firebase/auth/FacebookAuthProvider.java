// Stand-in for Firebase Auth's Facebook provider: wraps a Facebook token in a credential; not the real SDK.
package com.google.firebase.auth;

public class FacebookAuthProvider {
  private static final String PROVIDER_ID = "facebook.com";

  public static AuthCredential getCredential(String accessToken) {
    return new AuthCredential(PROVIDER_ID, accessToken);
  }
}
