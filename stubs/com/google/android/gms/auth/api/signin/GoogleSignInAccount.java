// Stand-in for a Google Sign-In account: the email and ID token from the result intent; not the real SDK.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
  private final String email;
  private final String idToken;

  GoogleSignInAccount(String email, String idToken) {
    this.email = email;
    this.idToken = idToken;
  }

  public String getEmail() {
    return email;
  }

  public String getIdToken() {
    return idToken;
  }
}
