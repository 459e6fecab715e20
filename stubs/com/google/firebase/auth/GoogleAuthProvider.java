// Stand-in for Firebase Auth's Google provider: wraps a Google token in a credential; not the real SDK.
package com.google.firebase.auth;

public class GoogleAuthProvider {
  private static final String PROVIDER_ID = "google.com";

  public static AuthCredential getCredential(String idToken, String accessToken) {
    return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken);
  }
}
