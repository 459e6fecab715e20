// Stand-in for the TikTok Business SDK: keeps tracked events in memory; not the real library.
package com.tiktok;

import android.content.Context;
import android.util.Log;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;

public class TikTokBusinessSdk {
    private static final String TAG = "TikTokStandIn";
    /** Events tracked after a successful initializeSdk, in order. */
    public static final List<TTBaseEvent> trackedEvents = new ArrayList<>();
    /** {userId, userName, phone, email} from identify; null after logout. */
    public static String[] identifiedUser;
    private static TTConfig config;
    private static boolean tracking;

    public static class TTConfig {
        final Context context;
        String appId, ttAppId;
        boolean autoIapTrack;

        public TTConfig(Context context) { this.context = context; }

        public TTConfig setAppId(String appId) { this.appId = appId; return this; }
        public TTConfig setTTAppId(String ttAppId) { this.ttAppId = ttAppId; return this; }
        public TTConfig enableAutoIapTrack() { autoIapTrack = true; return this; }
    }

    public interface TTInitCallback {
        void success();
        void fail(int code, String msg);
    }

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        if (ttConfig == null || ttConfig.ttAppId == null || ttConfig.ttAppId.isEmpty()) {
            Log.e(TAG, "initializeSdk failed: empty TikTok app id");
            if (callback != null) callback.fail(1, "TikTok app id is empty");
            return;
        }
        synchronized (TikTokBusinessSdk.class) { config = ttConfig; }
        Log.i(TAG, "initializeSdk: appId=" + ttConfig.appId + " ttAppId=" + ttConfig.ttAppId + " autoIap=" + ttConfig.autoIapTrack);
        if (callback != null) callback.success();
    }

    public static synchronized void startTrack() {
        tracking = true;
        Log.i(TAG, "startTrack (initialized=" + (config != null) + ")");
    }

    public static synchronized void trackTTEvent(TTBaseEvent event) {
        if (config == null) {
            Log.w(TAG, "trackTTEvent: SDK not initialized, dropped " + event);
            return;
        }
        // Events are only appended to this in-memory list and logged; the real SDK queues them and
        // uploads them to TikTok's servers.
        trackedEvents.add(event);
        Log.i(TAG, "trackTTEvent: " + event + " (tracking=" + tracking + ")");
    }

    public static void trackTTEvent(EventName eventName) {
        trackTTEvent(TTBaseEvent.newBuilder(eventName.toString(), "").build());
    }

    public static synchronized void identify(String userId, String userName, String phone, String email) {
        if (config == null) {
            Log.w(TAG, "identify: SDK not initialized, ignored " + userId);
            return;
        }
        // The user is only kept in this static field, whereas the real SDK attaches the identity
        // to the events it sends.
        identifiedUser = new String[]{userId, userName, phone, email};
        Log.i(TAG, "identify: " + userId + " " + userName);
    }

    public static synchronized void logout() {
        identifiedUser = null;
        Log.i(TAG, "logout");
    }
}
