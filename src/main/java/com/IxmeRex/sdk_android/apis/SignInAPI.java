/*
 * Logs in with a username and password through a signed POST to the token endpoint, attaching
 * device identifiers held by GameSDK. On success it saves the login type, user id and both tokens
 * in DatabaseHelper and hands a UserLogin to the LoginResponseListener. It then reports the login
 * to GameSDK's identify and registration tracking and to the TikTok SDK. A server refusal or a
 * parse error reaches the listener's onError, and setListener must come first because the listener
 * is used unchecked.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.LoginResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.secure.OSCrypt;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.android.volley.Request;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInAPI extends BaseAPI {
    private final String TAG = this.getClass().getSimpleName();

    LoginResponseListener _listener = null;

    public SignInAPI(Context context, String username, String password) {
        super(context);

        url = "api/auths/token";
        Method = Request.Method.POST;

        try {
            // The username is lowercased with Locale.ROOT so the result does not depend on the
            // device language; "Player1" becomes "player1" both in the request and in the signed
            // string.
            String strUserName = username.toLowerCase(Locale.ROOT);

            String FirebaseID = GameSDK.getInstance().FirebaseID;
            String GAID = GameSDK.getInstance().GAID;
            String FCMTOKEN = GameSDK.getInstance().FCMTOKEN;

            APIParams.put("client_id", getClientId());
            APIParams.put("username", strUserName);
            APIParams.put("password", password);
            APIParams.put("grant_type", "password");
            APIParams.put("app_instance_id", FirebaseID);

            // fcm and gaid are added only when they are non-null and non-empty, so the signed
            // parameter set depends on what GameSDK has collected.
            if(FCMTOKEN != null && !FCMTOKEN.isEmpty())
                APIParams.put("fcm", FCMTOKEN);
            if(GAID != null && !GAID.isEmpty())
                APIParams.put("gaid", GAID);

            String strToSign = this.buildString(APIParams);
            String signature = OSCrypt.MD5(strToSign + getClientKey());
            // The signature is the MD5 of the built parameter string followed by the client key,
            // and it is put last so it is excluded from its own input.
            APIParams.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*region==Listener*/
    public void setListener(LoginResponseListener listener) {
        _listener = listener;
    }
    /*endregion*/

    @Override
    public void onSuccess(String content, JSONObject response) {
        // the response body carries tokens, so it is not logged
        Log.d(TAG, "onSuccess");
        try{
            int code = response.getInt("code");
            String message = response.getString("message");

            if(response.getInt("status") == 200 && code == 1){
                //success
                JSONObject data = response.getJSONObject("data");
                int userId = data.getInt("user_id");
                String tk = data.getString("access_token");
                String refresh_tk = data.getString("refresh_token");

                // Login state is saved before the listener is notified, so the listener can
                // already read the new tokens and user id from DatabaseHelper.
                DatabaseHelper.getInstance().setLoginType(LoginType.NEXT_ID);
                DatabaseHelper.getInstance().setUserId(userId);
                DatabaseHelper.getInstance().setAccessToken(tk);
                DatabaseHelper.getInstance().setRefreshToken(refresh_tk);

                String userName = data.getString("user_name");

                UserLogin userInfo = new UserLogin(userId, tk, userName);
                _listener.onSuccess(userInfo);

                // Analytics calls run after the listener's onSuccess; if one throws, the catch
                // also calls onError, so one listener can receive both callbacks.
                GameSDK.getInstance().identifyUserToTikTok(String.valueOf(userInfo.getUserId()), userInfo.getUserName(), "", "");
                GameSDK.getInstance().trackEventReg("{\"event\":\"login\"}", userId, LoginType.NEXT_ID);
                TikTokBusinessSdk.trackTTEvent(EventName.LOGIN);
            }else{
                _listener.onError(message);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            _listener.onError(ex.getMessage());
        }
    }

    @Override
    public void onError(int errorType, JSONObject response) {
        Log.e(TAG, response.toString());
        try{
            String message = response.getString("message");
            _listener.onError(message);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }
}
