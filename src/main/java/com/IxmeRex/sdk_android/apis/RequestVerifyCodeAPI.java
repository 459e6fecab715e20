/*
 * Asks the server to email a verification code to the given address. The VerifyCodeType sets the
 * purpose and decides whether an access token is sent. Parameters are signed with an MD5 over the
 * built string, and the reply's code field then chooses between the listener's onSuccess and
 * onError.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.secure.OSCrypt;
import com.IxmeRex.sdk_android.models.enums.VerifyCodeType;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVerifyCodeAPI extends BaseAPI {
    private final String TAG = this.getClass().getSimpleName();

    MessageResponseListener _listener = null;

    public RequestVerifyCodeAPI(Context context, String email, VerifyCodeType type) {
        super(context);

        url = "api/users/verifycode-request";
        Method = Request.Method.POST;
        try {
            APIParams.put("client_id", getClientId());
            // type.toString() is sent as is, so the enum's string form is the value on the wire.
            APIParams.put("type", type.toString());
            APIParams.put("email", email);

            // LINK_EMAIL attaches the logged-in user's access token and FORGOT_PASSWORD sends an
            // empty one. Any other type adds no access_token at all, which also changes the string
            // that gets signed.
            if (type == VerifyCodeType.LINK_EMAIL){
                String accessToken = DatabaseHelper.getInstance().getAccessToken();

                APIParams.put("access_token", accessToken);
            } else if (type == VerifyCodeType.FORGOT_PASSWORD){
                APIParams.put("access_token", "");
            }

            String strToSign = this.buildString(APIParams);
            // Here the client id, rather than getClientKey as in SignInAPI and RefreshTokenAPI, is
            // appended to the built string before MD5, and the signature is put last so it is
            // excluded from its own input.
            String signature = OSCrypt.MD5(strToSign + getClientId());
            APIParams.put("signature", signature);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(MessageResponseListener listener) {
        _listener = listener;
    }

    @Override
    public void onSuccess(String content, JSONObject response) {
        Log.d(TAG, content);

        try{
            int code = response.getInt("code");
            String message = response.getString("message");

            if(code == 1) _listener.onSuccess(message);
            else _listener.onError(message);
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
