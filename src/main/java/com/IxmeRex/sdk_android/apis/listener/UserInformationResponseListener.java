/*
 * Result of fetching account details: a UserInfo, or an error message.
 */
package com.IxmeRex.sdk_android.apis.listener;

import com.IxmeRex.sdk_android.models.UserInfo;

public interface UserInformationResponseListener {
    void onSuccess(UserInfo model);

    void onError(String message);
}
