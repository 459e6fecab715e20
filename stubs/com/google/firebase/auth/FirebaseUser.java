// Stand-in for a Firebase Auth user: uid from the credential, ID tokens made locally; not the real SDK.
package com.google.firebase.auth;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseUser {
  private final String uid;
  private String idToken;

  FirebaseUser(String uid) {
    this.uid = uid;
  }

  public String getUid() {
    return uid;
  }

  // Neither provider's email or name is known here.
  public String getEmail() {
    return null;
  }

  public String getDisplayName() {
    return null;
  }

  // One token per user, replaced when a refresh is forced.
  public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
    if (idToken == null || forceRefresh) {
      idToken = uid + "." + UUID.randomUUID().toString().replace("-", "");
      Log.d("FirebaseUser", "new ID token for " + uid);
    }
    return Tasks.forResult(new GetTokenResult(idToken));
  }
}
