/*
 * Order creation result: the new order's id and a message, or an error.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface PaymentInitResponseListener {
    void onSuccess(int orderId, String message);

    void onError(String message);
}
