/*
 * Builds and handles a sign-up request: the constructor sets a POST to api/users/register and
 * fills the parameter map with account fields, device identifiers from the GameSDK singleton and a
 * signature. The reply arrives in onSuccess or onError, which pass a result or a message to the
 * listener given through setListener, so that call has to come before the reply. A successful
 * reply stores the login type, user id and tokens in DatabaseHelper before the listener and the
 * event tracking run.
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

public class SignUpAPI extends BaseAPI{
    private final String TAG = getClass().getSimpleName();
    /**
     * Null until setListener runs; both callbacks call it without a check.
     */
    LoginResponseListener _listener = null;
    LoginType _loginType;


    public SignUpAPI(Context context, String username, String password, String confirm_password,LoginType loginType, String source_id, String email) {
        super(context);
        this.url = "api/users/register";
        this.Method = Request.Method.POST;
        _loginType = loginType;
        try {
            // Locale.ROOT makes the lowercasing independent of the device locale; a Turkish
            // locale, for example, would turn "I" into a dotless i.
            String new_username = username.toLowerCase(Locale.ROOT);

            String firebaseId = GameSDK.getInstance().FirebaseID;
            String gaid = GameSDK.getInstance().GAID;
            String fcm = GameSDK.getInstance().FCMTOKEN;
            this.APIParams.put("client_id", getClientId());
            this.APIParams.put("username", new_username);
            this.APIParams.put("password", password);
            this.APIParams.put("email", email);
            this.APIParams.put("source", loginType.toString());
            this.APIParams.put("confirm_password", confirm_password);
            this.APIParams.put("app_instance_id", firebaseId);
            // fcm and gaid keys are left out when the value is null or empty rather than sent
            // blank.
            if (fcm != null && !fcm.isEmpty())
                this.APIParams.put("fcm", fcm);
            if (gaid != null && !gaid.isEmpty())
                this.APIParams.put("gaid", gaid);
            if (!source_id.isEmpty())
                this.APIParams.put("source_id", source_id);
            // Computed after every other parameter is in, so the hash covers all of them but not
            // the signature key itself; a parameter added after this line would not be covered.
            String signature = OSCrypt.MD5(buildString(this.APIParams) + getClientId());
            this.APIParams.put("signature", signature);
        } catch (Exception e) {
            // A failure is only printed, so the object is still built with whatever parameters
            // were added before it.
            e.printStackTrace();
        }
    }

    public void setListener(LoginResponseListener listener) {
        this._listener = listener;
    }

    @Override
    public void onSuccess(String content, JSONObject data) {
        // The response carries access and refresh tokens, so its body is not logged
        Log.d(TAG, "register response received");
        try {
            int nCode = data.getInt("code");
            String nMsg = data.getString("message");
            int nStatus = data.getInt("status");
            // A 200 status is not enough on its own; code must also be 1, otherwise the server's
            // message goes to onError.
            if (nStatus == 200) {
                if (nCode == 1) {
                    JSONObject nData = data.getJSONObject("data");

                    int user_id = nData.getInt("user_id");
                    String access_token = nData.getString("access_token");
                    String refresh_token = nData.getString("refresh_token");

                    // Save to Database
                    DatabaseHelper.getInstance().setLoginType(this._loginType);
                    DatabaseHelper.getInstance().setUserId(user_id);
                    DatabaseHelper.getInstance().setAccessToken(access_token);
                    DatabaseHelper.getInstance().setRefreshToken(refresh_token);


                    // Only newuser equal to 1 counts as a registration; a missing or other value
                    // falls to the else branch and is tracked as a login, while the listener gets
                    // the same UserLogin either way.
                    if(nData.has("newuser") && nData.getInt("newuser")==1){
                        String name = nData.getString("user_name");
                        UserLogin userInfo = new UserLogin(user_id, access_token, name);
                        _listener.onSuccess(userInfo);
                        GameSDK.getInstance().identifyUserToTikTok(String.valueOf(userInfo.getUserId()), userInfo.getUserName(), "", "");
                        GameSDK.getInstance().trackEventReg("{\"event\":\"complete_registration\"}", user_id,this._loginType);
                        TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION);
                    }else {
                        String name = nData.getString("user_name");
                        UserLogin userInfo = new UserLogin(user_id, access_token,name);
                        _listener.onSuccess(userInfo);
                        GameSDK.getInstance().identifyUserToTikTok(String.valueOf(userInfo.getUserId()), userInfo.getUserName(), "", "");
                        GameSDK.getInstance().trackEventReg("{\"event\":\"login\"}", user_id,this._loginType);
                        TikTokBusinessSdk.trackTTEvent(EventName.LOGIN);
                    }
                } else _listener.onError(nMsg);
            } else _listener.onError(nMsg);
        } catch (Exception ex) {
            // Reached when a key is missing or has the wrong type; values already stored stay
            // stored while the listener gets the exception message.
            ex.printStackTrace();
            _listener.onError(ex.getMessage());
        }
    }

    @Override
    public void onError(int code, JSONObject data) {
        // Forwards the server's message; if the body has no message key the JSONException is only
        // printed and the listener is not called.
        Log.e(TAG, data.toString());
        try {
            String msg = data.getString("message");
            _listener.onError(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
