// Stand-in for Firebase Auth: signs in with a credential in memory; not the real SDK.
package com.google.firebase.auth;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FirebaseAuth {
  private static final String TAG = "FirebaseAuth";
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();
  private volatile FirebaseUser currentUser;

  private FirebaseAuth() {}

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public Task<AuthResult> signInWithCredential(AuthCredential credential) {
    if (credential == null || credential.token == null || credential.token.isEmpty()) {
      Log.w(TAG, "signInWithCredential: no token");
      return Tasks.forException(new IllegalArgumentException("credential has no token"));
    }
    // Here the uid hashes provider and token, so a new token for the same account gives a new uid;
    // Firebase Auth keeps one uid per account.
    FirebaseUser user = new FirebaseUser(uidFor(credential.provider + ":" + credential.token));
    currentUser = user;
    Log.d(TAG, "signed in " + credential.provider + " user " + user.getUid());
    return Tasks.forResult(new AuthResult(user));
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public void signOut() {
    currentUser = null;
    Log.d(TAG, "signed out");
  }

  // Same provider and token give the same uid: first 28 hex chars of SHA-256.
  private static String uidFor(String key) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : hash) hex.append(String.format("%02x", b));
      return hex.substring(0, 28);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
