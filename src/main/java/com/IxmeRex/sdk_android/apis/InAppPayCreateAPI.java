/*
 * Asks the backend to open a Google in-app purchase order before billing starts. It sends the
 * stored user id and access token along with the device id, package name, product and game role
 * and server details. On a successful reply the server's game order id goes to the
 * PaymentInitResponseListener's onSuccess, and every other outcome reaches its onError with a
 * message. setListener must come first, since the callbacks use the listener unchecked.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.PaymentInitResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPayCreateAPI extends BaseAPI {
    private final String TAG = this.getClass().getSimpleName();

    PaymentInitResponseListener _listener = null;

    public InAppPayCreateAPI(Context context, String productId, String roleId, String serverId, String userName) {
        super(context);

        url = "api/inapp/pay-create";
        Method = Request.Method.POST;
        try {
            String deviceId = Utilities.getDeviceId(context);
            String packageName = context.getPackageName();
            int userId = DatabaseHelper.getInstance().getUserId();
            String tk = DatabaseHelper.getInstance().getAccessToken();

            APIParams.put("access_token", tk);
            APIParams.put("client_id", getClientId());
            APIParams.put("type", "google");
            // The user id is stored as an int and sent as its decimal string, so 42 becomes "42".
            APIParams.put("user_id", String.valueOf(userId));
            APIParams.put("udid", deviceId);
            APIParams.put("sid", serverId);
            APIParams.put("role_id", roleId);
            APIParams.put("user_name", userName);
            APIParams.put("package_name", packageName);
            APIParams.put("product_id", productId);
        } catch (Exception e) {
            // An exception here, for instance from reading the device id, is printed and
            // swallowed, and every parameter after the failing line stays unset.
            e.printStackTrace();
        }
    }

    /*region==Listener*/
    public void setListener(PaymentInitResponseListener listener) {
        _listener = listener;
    }
    /*endregion*/

    @Override
    public void onSuccess(String content, JSONObject response) {
        Log.d(TAG, content);
        try{
            int code = response.getInt("code");
            String message = response.getString("message");

            // Both a status of 200 and a code of 1 are required. The order id is read as an int
            // from data.game_orderId, and a missing data object throws into the catch, which
            // reports the exception message as an error.
            if(response.getInt("status") == 200 && code == 1){
                //success
                int orderId = response.getJSONObject("data").getInt("game_orderId");
                _listener.onSuccess(orderId, message);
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
