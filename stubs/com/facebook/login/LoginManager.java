// Stand-in for the Facebook login manager: starts a login intent and turns its result into a token; not the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
  public static final int LOGIN_REQUEST_CODE = 64206;
  public static final String EXTRA_ACCESS_TOKEN = "access_token";
  public static final String EXTRA_PERMISSIONS = "permissions";
  private static final String TAG = "LoginManager";
  private static final LoginManager INSTANCE = new LoginManager();

  private LoginManager() {}

  public static LoginManager getInstance() {
    return INSTANCE;
  }

  // There is no Facebook login screen here; the result intent must carry EXTRA_ACCESS_TOKEN.
  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    Intent intent = new Intent("com.facebook.LOGIN");
    intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
      permissions == null ? new ArrayList<>() : new ArrayList<>(permissions));
    Log.d(TAG, "login requested with " + permissions);
    activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
  }

  public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    if (!(callbackManager instanceof CallbackManager.Impl)) {
      throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
    }
    ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
      String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
      if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
        AccessToken accessToken = new AccessToken(token);
        AccessToken.setCurrentAccessToken(accessToken);
        Log.d(TAG, "login succeeded");
        if (callback != null) callback.onSuccess(new LoginResult(accessToken));
      } else if (resultCode == Activity.RESULT_CANCELED) {
        Log.d(TAG, "login cancelled");
        if (callback != null) callback.onCancel();
      } else {
        Log.w(TAG, "login failed, result " + resultCode);
        if (callback != null) {
          callback.onError(new FacebookException("Login failed: result " + resultCode
            + (token == null ? ", no access token" : "")));
        }
      }
      return true;
    });
  }

  /**
   * Clears only the access token in this stub; the Facebook SDK's logOut also clears the current
   * profile and authentication token.
   */
  public void logOut() {
    AccessToken.setCurrentAccessToken(null);
    Log.d(TAG, "logged out");
  }
}
