/*
 * Names the preference keys that DatabaseHelper reads and writes.
 */
package com.IxmeRex.sdk_android.helpers.database;

public enum AppKey {
    AUTH,
    USER_ID,
    USER_NAME,
    SERVER_ID,
    ACCESS_TOKEN,
    REFRESH_TOKEN,
    EXPIRES_INT,
    NOTIFY,
    LOGIN_TYPE,
    NGON_NGU,
}
