package com.IxmeRex.sdk_android.models;

import com.google.gson.Gson;

/**
 * The account as the server describes it. toString() is the JSON that DatabaseHelper stores and
 * reads back with Gson.
 */
public class UserInfo {
    private final int userId;
    private final String username;
    private final String email;
    private final boolean isIxmeRexID;

    public UserInfo(int userId, String username, String email, boolean isIxmeRexID) {
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.isIxmeRexID = isIxmeRexID;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isIxmeRexID() {
        return isIxmeRexID;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
