/*
 * Result of reporting a finished payment: a message on either outcome.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface PaymentSuccessResponseListener {
    void onSuccess(String message);

    void onError(String message);
}
