package com.IxmeRex.sdk_android.models.enums;

/**
 * How the player signed in. toString() is what the server receives as source and what the local
 * store keeps.
 */
public enum LoginType {
    NEXT_ID,
    QUICK,
    GOOGLE,
    FACEBOOK;

    /**
     * Returns null for a name that is no login type.
     */
    public static LoginType fromString(String name) {
        for (LoginType type : values()) {
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
