/*
 * Holds the single AuthCallback that SDK services report through, such as
 * GooglePlayBillingService. The instance is created lazily with double-checked locking on the
 * volatile field. Readers that copy the callback keep whatever was set when they read it.
 */
package com.IxmeRex.sdk_android.services;

import com.IxmeRex.sdk_android.AuthCallback;

public class AccountListenerService {
    private static volatile AccountListenerService _instance;
    private AuthCallback _authCallback = null;

    public static AccountListenerService getInstance() {
        if (_instance == null) {
            synchronized (AccountListenerService.class) {
                if (_instance == null) {
                    _instance = new AccountListenerService();
                }
            }
        }
        return _instance;
    }

    public void setAuthListener(AuthCallback authCallback) {
        _authCallback = authCallback;
    }

    public AuthCallback getAuthListener() {
        return _authCallback;
    }
}
