// Stand-in for Firebase Auth credential: a provider id and its token; not the real SDK.
package com.google.firebase.auth;

public class AuthCredential {
  final String provider;
  final String token;

  public AuthCredential(String provider, String token) {
    this.provider = provider;
    this.token = token;
  }
}
