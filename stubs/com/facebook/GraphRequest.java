// Stand-in for a Facebook Graph API request: only revoking permissions is served, locally; not the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GraphRequest {
  private static final String TAG = "GraphRequest";
  private final AccessToken accessToken;
  private final String graphPath;
  private final Bundle parameters;
  private final HttpMethod httpMethod;
  private final Callback callback;

  public interface Callback {
    void onCompleted(GraphResponse response);
  }

  public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                      HttpMethod httpMethod, Callback callback) {
    this.accessToken = accessToken;
    this.graphPath = graphPath;
    this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
    this.callback = callback;
  }

  // There is no Graph API here: DELETE /me/permissions revokes the token, anything else fails.
  public void executeAsync() {
    String error = null;
    boolean revoke = httpMethod == HttpMethod.DELETE
      && ("/me/permissions/".equals(graphPath) || "/me/permissions".equals(graphPath));
    if (!revoke) {
      error = "unsupported request " + httpMethod + " " + graphPath + " " + parameters.keySet();
    } else if (accessToken == null) {
      error = "no access token";
    } else {
      AccessToken current = AccessToken.getCurrentAccessToken();
      if (current != null && java.util.Objects.equals(current.getToken(), accessToken.getToken())) {
        // Clearing the current token happens only in this stub; the Facebook SDK leaves it set
        // after permissions are revoked.
        AccessToken.setCurrentAccessToken(null);
      }
      Log.d(TAG, "permissions revoked");
    }
    if (error != null) Log.w(TAG, error);
    GraphResponse response = new GraphResponse(this, error);
    if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
  }
}
