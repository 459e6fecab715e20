/*
 * Builds a signed POST to api/users/forget-password that sets a new password from a verification
 * code, with no access token, and reports the reply to the listener set through setListener as a
 * success or error message.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.helpers.secure.OSCrypt;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateForgotPasswordAPI extends BaseAPI {
    private final String TAG = getClass().getSimpleName();
    MessageResponseListener _listener = null;

    public UpdateForgotPasswordAPI(Context context, String verifyCode, String password, String repeatPassword) {
        super(context);
        this.url = "api/users/forget-password";

        this.Method = Request.Method.POST;

        try {

            this.APIParams.put("client_id", getClientId());
            this.APIParams.put("password", password);
            this.APIParams.put("repeat_password", repeatPassword);
            this.APIParams.put("verify_code", verifyCode);
            // The signature covers the four parameters above plus the client id appended once
            // more; it is put last so it is not part of its own input.
            String signature = OSCrypt.MD5(buildString(this.APIParams) + getClientId());
            this.APIParams.put("signature", signature);
        } catch (Exception e) {
            // A failure while building is only printed, which can leave the request without its
            // signature.
            e.printStackTrace();
        }
    }

    public void setListener(MessageResponseListener listener) {
        this._listener = listener;
    }

    @Override
    public void onSuccess(String content, JSONObject data) {
        Log.d(TAG, content);
        try {
            int nCode = data.getInt("code");
            String nMsg = data.getString("message");

            // Only code 1 counts as success; the server's message is passed either way.
            if (nCode == 1) _listener.onSuccess(nMsg);
            else _listener.onError(nMsg);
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
