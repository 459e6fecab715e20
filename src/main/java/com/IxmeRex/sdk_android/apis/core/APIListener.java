package com.IxmeRex.sdk_android.apis.core;

import org.json.JSONObject;

/**
 * Results of one BaseAPI call: the parsed body of a success, or the status and body of an error.
 */
public interface APIListener {
    void onSuccess(String content, JSONObject response);

    void onError(int status, JSONObject response);
}
