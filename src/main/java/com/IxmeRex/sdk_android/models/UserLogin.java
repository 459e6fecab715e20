/*
 * Immutable player record for the login callback. The token is stored but has no getter, so the
 * game sees only the id and name.
 */
package com.IxmeRex.sdk_android.models;

/**
 * The signed-in player handed to AuthCallback.onLoginSuccess.
 */
public class UserLogin {
    private final int userId;
    private final String token;
    private final String userName;

    public UserLogin(int userId, String token, String userName) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
