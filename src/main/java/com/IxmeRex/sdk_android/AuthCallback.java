package com.IxmeRex.sdk_android;

import com.IxmeRex.sdk_android.models.UserLogin;

/**
 * What the game hears from the SDK. The game registers it with
 * AccountListenerService.getInstance().setAuthListener(...) before GameSDK.init.
 */
public interface AuthCallback {
    void onLoginSuccess(UserLogin userLogin);

    void onLoginFail(String message);

    void onLogoutSuccess();

    void onDeleteAccountSuccess();

    void onPaymentInit(String message);

    void onPaymentCompleted(String message);

    void onPaymentFail(String message);
}
