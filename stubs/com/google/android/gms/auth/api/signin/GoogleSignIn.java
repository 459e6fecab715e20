// Stand-in for Google Sign-In: reads the chosen account from the result intent's extras; not the real SDK.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
  public static final String EXTRA_EMAIL = "email";
  public static final String EXTRA_ID_TOKEN = "id_token";
  private static final int SIGN_IN_CANCELLED = 12501;
  static volatile GoogleSignInAccount signedInAccount;

  private GoogleSignIn() {}

  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
    return new GoogleSignInClient(options);
  }

  // No intent or no ID token counts as a cancelled sign-in.
  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
    if (idToken == null || idToken.isEmpty()) {
      Log.w("GoogleSignIn", "sign-in cancelled: no ID token in result");
      return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
    GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), idToken);
    signedInAccount = account;
    Log.d("GoogleSignIn", "signed in " + account.getEmail());
    return Tasks.forResult(account);
  }
}
