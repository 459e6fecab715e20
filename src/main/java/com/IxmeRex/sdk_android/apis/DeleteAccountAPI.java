/*
 * Sends a POST to the account deletion endpoint, authenticated by the stored access token and the
 * client id, and passes the server's verdict to a MessageResponseListener. The constructor fills
 * the inherited url, Method and APIParams, and the two overridden callbacks relay the reply.
 * setListener must be called before the response arrives, because both callbacks call the listener
 * without a null check.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountAPI extends BaseAPI {
    private final String TAG = this.getClass().getSimpleName();

    MessageResponseListener _listener = null;

    public DeleteAccountAPI(Context context) {
        super(context);

        url = "api/users/delete";
        Method = Request.Method.POST;
        try {

            String accessToken = DatabaseHelper.getInstance().getAccessToken();

            APIParams.put("access_token", accessToken);

            APIParams.put("client_id", getClientId());
        } catch (Exception e) {
            // A failure while reading the token is only printed, so the request goes out with
            // whatever parameters were set before it.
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
        Log.d(TAG, content);
        try{
            int code = response.getInt("code");
            String message = response.getString("message");

            // Code 1 counts as success and any other code as an error; a missing or non-integer
            // field throws into the catch, which sends the exception message to onError.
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
