/*
 * Exchanges the stored refresh token for a new access and refresh token pair through a signed GET
 * request. On success it writes both tokens back to DatabaseHelper and then tells the
 * MessageResponseListener. The signature covers only the parameters put before it, so any new
 * parameter must be added above the signing step to be included.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.secure.OSCrypt;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenAPI extends BaseAPI {
    private final String TAG = this.getClass().getSimpleName();

    MessageResponseListener _listener = null;

    public RefreshTokenAPI(Context context) {
        super(context);

        url = "api/auths/token";
        Method = Request.Method.GET;
        try {
            String tk = DatabaseHelper.getInstance().getRefreshToken();

            APIParams.put("client_id", getClientId());
            APIParams.put("refresh_token", tk);
            APIParams.put("grant_type", "refresh_token");

            
            // buildString runs over client_id, refresh_token and grant_type, and the client key is
            // appended before hashing with OSCrypt.MD5. The signature itself is put afterwards, so
            // it is not part of its own input.
            String all = buildString(APIParams);
            String signature = OSCrypt.MD5(all + getClientKey());
            APIParams.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*region==Listener*/
    public void setListener(MessageResponseListener listener) {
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

            // Tokens are replaced only when status is 200 and code is 1. Both values are read
            // before either is stored, so a missing refresh_token throws and leaves the saved pair
            // untouched.
            if(response.getInt("status") == 200 && code == 1){
                //success
                JSONObject data = response.getJSONObject("data");
                String tk = data.getString("access_token");
                String refresh_tk = data.getString("refresh_token");
                DatabaseHelper.getInstance().setAccessToken(tk);
                DatabaseHelper.getInstance().setRefreshToken(refresh_tk);

                _listener.onSuccess(message);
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
