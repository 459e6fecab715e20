// Stand-in for the Google Sign-In client: builds the sign-in intent and forgets the account; not the real SDK.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
  private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
  private final GoogleSignInOptions options;

  GoogleSignInClient(GoogleSignInOptions options) {
    this.options = options;
  }

  // There is no sign-in screen here; the result intent must carry GoogleSignIn.EXTRA_* extras.
  public Intent getSignInIntent() {
    Intent intent = new Intent(ACTION_SIGN_IN);
    intent.putExtra("server_client_id", options.serverClientId);
    intent.putExtra("request_email", options.requestEmail);
    Log.d("GoogleSignInClient", "sign-in intent for client " + options.serverClientId);
    return intent;
  }

  public Task<Void> signOut() {
    GoogleSignIn.signedInAccount = null;
    Log.d("GoogleSignInClient", "signed out");
    return Tasks.forResult(null);
  }

  public Task<Void> revokeAccess() {
    GoogleSignIn.signedInAccount = null;
    Log.d("GoogleSignInClient", "access revoked");
    return Tasks.forResult(null);
  }
}
