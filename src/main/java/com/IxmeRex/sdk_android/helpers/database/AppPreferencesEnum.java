/*
 * Stores SDK values in one private SharedPreferences file, with each entry keyed by its AppKey's
 * enum name, so renaming a constant orphans its stored value. getInstance builds one shared
 * instance using double-checked locking on the volatile field. It keeps the application context,
 * so the Activity passed on first use is not retained. Writes use apply, so reads see them at once
 * while the disk write happens later.
 */
package com.IxmeRex.sdk_android.helpers.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences store behind DatabaseHelper, one value per AppKey.
 */
public class AppPreferencesEnum {
    private static final String PREFERENCES_NAME = "com.IxmeRex.sdk_android.preferences";
    private static volatile AppPreferencesEnum _instance;
    private final SharedPreferences preferences;

    public static AppPreferencesEnum getInstance(Context context) {
        if (_instance == null) {
            synchronized (AppPreferencesEnum.class) {
                if (_instance == null) {
                    _instance = new AppPreferencesEnum(context.getApplicationContext());
                }
            }
        }
        return _instance;
    }

    private AppPreferencesEnum(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void put(AppKey key, String value) {
        preferences.edit().putString(key.name(), value).apply();
    }

    public void put(AppKey key, int value) {
        preferences.edit().putInt(key.name(), value).apply();
    }

    public String getString(AppKey key, String defaultValue) {
        return preferences.getString(key.name(), defaultValue);
    }

    public int getInt(AppKey key, int defaultValue) {
        return preferences.getInt(key.name(), defaultValue);
    }

    public void remove(AppKey key) {
        preferences.edit().remove(key.name()).apply();
    }
}
