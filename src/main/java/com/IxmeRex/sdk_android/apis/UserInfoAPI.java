/*
 * Fetches the logged-in user's profile: the constructor prepares a POST to api/users with the
 * stored access token and device identifiers, and onSuccess turns a successful reply into a
 * UserInfo that is cached in DatabaseHelper and then handed to the listener. Failures in reading
 * the reply become one onError call with a message.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.UserInformationResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAPI extends BaseAPI {
    private final String TAG = getClass().getSimpleName();
    /**
     * Must be set through setListener before the reply arrives, since the callbacks use it without
     * a null check.
     */
    UserInformationResponseListener _listener = null;

    public UserInfoAPI(Context context) {
        super(context);
        this.url = "api/users";

        this.Method = Request.Method.POST;

        try {
            String accessToken = DatabaseHelper.getInstance().getAccessToken();
            String firebaseId = GameSDK.getInstance().FirebaseID;
            String gaid = GameSDK.getInstance().GAID;
            String fcm = GameSDK.getInstance().FCMTOKEN;

            this.APIParams.put("access_token", accessToken);
            this.APIParams.put("client_id", getClientId());
            this.APIParams.put("app_instance_id", firebaseId);
            // fcm and gaid keys are left out when the value is null or empty.
            if (fcm != null && !fcm.isEmpty()) this.APIParams.put("fcm", fcm);
            if (gaid != null && !gaid.isEmpty()) this.APIParams.put("gaid", gaid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(UserInformationResponseListener listener) {
        this._listener = listener;
    }

    @Override
    public void onSuccess(String content, JSONObject data) {
        Log.d(TAG, content);
        try {
            int nCode = data.getInt("code");
            String nMsg = data.getString("message");
            int nStatus = data.getInt("status");

            // Both status 200 and code 1 are needed; otherwise the server's message is reported as
            // an error and nothing is cached.
            if (nStatus == 200) {
                if (nCode == 1) {
                    JSONObject nData = data.getJSONObject("data");

                    int user_id = nData.getInt("user_id");
                    String username = nData.getString("username");
                    String email = nData.getString("email");
                    // The flag comes from the next_id key, which must be present and boolean;
                    // otherwise the read throws and the listener gets the exception message.
                    boolean isIxmeRexID = nData.getBoolean("next_id");



                    UserInfo userInfo = new UserInfo(user_id,username,email,isIxmeRexID);

                    // Cached only after every field has been read, so a reply missing any field
                    // leaves the earlier cached info untouched.
                    DatabaseHelper.getInstance().setUserInfo(userInfo);

                    _listener.onSuccess(userInfo);
                } else _listener.onError(nMsg);
            } else _listener.onError(nMsg);
        } catch (Exception ex) {
            ex.printStackTrace();
            _listener.onError(ex.getMessage());
        }
    }

    @Override
    public void onError(int code, JSONObject data) {
        Log.e(TAG, data.toString());
        try {
            String msg = data.getString("message");
            _listener.onError(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
