/*
 * Result of a call whose success and failure each carry a message.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface MessageResponseListener {
    void onSuccess(String message);

    void onError(String message);
}
