/*
 * Persists the SDK's session and settings in app preferences through AppPreferencesEnum, with one
 * AppKey per value. A single instance is built by getInstance(Context), and the no-argument
 * getInstance only works after that first call. Strings are stored directly. Enums are stored by
 * their toString text. The user info and the notification list are stored as JSON, and the literal
 * text "{}" marks them as absent.
 */
package com.IxmeRex.sdk_android.helpers;

import android.content.Context;

import com.IxmeRex.sdk_android.helpers.database.AppKey;
import com.IxmeRex.sdk_android.helpers.database.AppPreferencesEnum;
import com.IxmeRex.sdk_android.models.Notify;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.enums.Language;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DatabaseHelper {
    private final AppPreferencesEnum db;
    /**
     * Set once by getInstance(Context). Each later call with any Context returns this same
     * instance.
     */
    private static volatile DatabaseHelper _instance;

    public static DatabaseHelper getInstance() {
        if (_instance == null) {
            // Throws if the helper has not been built yet, so getInstance(Context) must run first.
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return _instance;
    }

    public static DatabaseHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new DatabaseHelper(context);
        }
        return _instance;
    }

    private DatabaseHelper(Context context) {
        db = AppPreferencesEnum.getInstance(context);
    }

    public void setAccessToken(String accessToken) {
        db.put(AppKey.ACCESS_TOKEN, accessToken);
    }

    public String getAccessToken() {
        return db.getString(AppKey.ACCESS_TOKEN, "");
    }

    public void setRefreshToken(String refreshToken) {
        db.put(AppKey.REFRESH_TOKEN, refreshToken);
    }

    public String getRefreshToken() {
        return db.getString(AppKey.REFRESH_TOKEN, "");
    }

    public void setUserId(int userId) {
        db.put(AppKey.USER_ID, userId);
    }

    public int getUserId() {
        // Returns -1 when no user id has been stored.
        return db.getInt(AppKey.USER_ID, -1);
    }

    public void setLoginType(LoginType loginType) {
        db.put(AppKey.LOGIN_TYPE, loginType.toString());
    }

    public LoginType getLoginType() {
        // Falls back to NEXT_ID when no login type has been stored, then turns the text back into
        // the enum.
        String storedType = db.getString(AppKey.LOGIN_TYPE, LoginType.NEXT_ID.toString());
        return LoginType.fromString(storedType);
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            // "{}" is the sentinel that getUserInfo treats as "no user".
            db.put(AppKey.AUTH, "{}");
        } else {
            // Stores the object's toString text, which getUserInfo later parses back with Gson.
            db.put(AppKey.AUTH, userInfo.toString());
        }
    }

    public UserInfo getUserInfo() {
        try {
            Gson gson = new Gson();
            String json = db.getString(AppKey.AUTH, "{}");
            // The sentinel or a missing key gives null rather than an empty UserInfo.
            if (json.contentEquals("{}")) return null;
            return gson.fromJson(json, UserInfo.class);
        } catch (Exception e) {
            // Any parse failure is printed and also yields null, the same as "no user".
            e.printStackTrace();
        }
        return null;
    }

    public void setSelectedLanguage(Language language) {
        db.put(AppKey.NGON_NGU, language.toString());
    }

    public Language getSelectedLanguage() {
        // Matches by comparing each enum's toString with the stored text.
        String langName = db.getString(AppKey.NGON_NGU, null);
        if (langName != null) {
            for (Language lang : Language.values()) {
                if (lang.toString().equals(langName)) {
                    return lang;
                }
            }
        }
        // With nothing stored, or with an unknown stored name, the device locale is used and
        // saved. Later calls then return that saved choice.
        Language currentLang = Utilities.getLanguageCode();
        setSelectedLanguage(currentLang);
        return currentLang;
    }

    public void clearUserInfo() {
        db.put(AppKey.AUTH, "{}");
    }

    public void setNotification(ArrayList<Notify> notifies) {
        if (notifies == null) {
            db.put(AppKey.NOTIFY, "{}");
        } else {
            Gson gson = new Gson();
            db.put(AppKey.NOTIFY, gson.toJson(notifies));
        }
    }

    public void addNotification(Notify notify) {
        ArrayList<Notify> currentList = getNotifications();
        // A null notification writes nothing. A missing or unreadable stored list is replaced by a
        // new list holding only this entry.
        if (notify != null) {
            if (currentList == null) {
                currentList = new ArrayList<>();
            }
            currentList.add(notify);
            Gson gson = new Gson();
            db.put(AppKey.NOTIFY, gson.toJson(currentList));
        }
    }

    public ArrayList<Notify> getNotifications() {
        try {
            Gson gson = new Gson();
            String json = db.getString(AppKey.NOTIFY, "{}");
            // Returns null, not an empty list, for the sentinel or a missing key. Parse errors
            // below also end in null.
            if (json.contentEquals("{}")) return null;
            return gson.fromJson(json, new TypeToken<ArrayList<Notify>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearNotifications() {
        db.put(AppKey.NOTIFY, "{}");
    }

    /**
     * The selected language key is not removed, so the language choice survives a logout-style
     * clear.
     */
    public void clearDatabase() {
        db.remove(AppKey.AUTH);
        db.remove(AppKey.USER_ID);
        db.remove(AppKey.USER_NAME);
        db.remove(AppKey.ACCESS_TOKEN);
        db.remove(AppKey.REFRESH_TOKEN);
        db.remove(AppKey.LOGIN_TYPE);
        db.remove(AppKey.NOTIFY);
    }

}
