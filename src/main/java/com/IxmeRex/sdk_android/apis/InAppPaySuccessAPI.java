/*
 * Posts a completed Google Play purchase to the backend with the purchase's original JSON as the
 * receipt, together with the game order id and the user, device, role and server details. When the
 * server answers with code 1, the purchase fields it returns are forwarded to GameSDK's purchase
 * tracking, and only then does the listener's onSuccess fire. Any other reply, or any parse
 * failure, reaches the listener's onError.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.apis.core.BaseAPI;
import com.IxmeRex.sdk_android.apis.listener.PaymentSuccessResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.android.billingclient.api.Purchase;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPaySuccessAPI extends BaseAPI {
    private final String TAG = this.getClass().getSimpleName();

    PaymentSuccessResponseListener _listener = null;

    public InAppPaySuccessAPI(Context ctx, int orderId, String productId, Purchase purchase, String userName, String roleId, String serverId) {
        super(ctx);

        url = "api/inapp/pay-success";
        Method = Request.Method.POST;

        try {

            String deviceId = Utilities.getDeviceId(ctx);
            String packageName = ctx.getPackageName();
            int userId = DatabaseHelper.getInstance().getUserId();
            String tk = DatabaseHelper.getInstance().getAccessToken();

            APIParams.put("access_token", tk);
            APIParams.put("client_id", getClientId());
            APIParams.put("type", "google");
            APIParams.put("user_id", String.valueOf(userId));
            APIParams.put("udid", deviceId);

            // These key names differ from InAppPayCreateAPI's (username vs user_name, roleId vs
            // role_id, serverId vs sid), so parameters cannot be shared between the two requests.
            APIParams.put("username", userName);
            APIParams.put("roleId", roleId);
            APIParams.put("serverId", serverId);
            APIParams.put("game_orderId", String.valueOf(orderId));
            APIParams.put("package_name", packageName);
            // getOriginalJson returns the raw purchase JSON string from the billing library, which
            // is sent unaltered as the receipt.
            APIParams.put("receipt_string", purchase.getOriginalJson());

            APIParams.put("product_id", productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*region==Listener*/
    public void setListener(PaymentSuccessResponseListener listener) {
        _listener = listener;
    }
    /*endregion*/

    @Override
    public void onSuccess(String content, JSONObject response) {
        Log.d(TAG, content);
        try{
            int code = response.getInt("code");
            String message = response.getString("message");
            // Unlike the create call, only code is checked here; the status field is never read.
            if(code != 1){
                _listener.onError(message);
                return;
            }

            // Every field is read with getString, so a missing key throws before tracking runs,
            // and the listener then gets the exception message through onError instead of
            // onSuccess.
            String userId = response.getString("userid");
            String roleId = response.getString("roleid");
            String serverId = response.getString("server_id");
            String level = response.getString("level");
            String value = response.getString("value");
            String currency = response.getString("currency");
            String itemId = response.getString("item_id");
            String itemCategory = response.getString("item_category");
            String orderId = response.getString("orderId");


            // Tracking runs before the listener hears of success. If tracking throws, the catch
            // reports an error even though the server has already returned code 1.
            GameSDK.getInstance().trackEventPurchase("{\"event\":\"purchase\"}",userId,roleId,serverId,level, value, currency,
                    itemId,itemCategory,orderId);

            _listener.onSuccess(message);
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
