// Stand-in for the Adjust SDK: keeps tracked events in memory; not the real library.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final String TAG = "AdjustStandIn";
    /** Events tracked after initSdk, in order. */
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static AdjustConfig config;

    private Adjust() {}

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        if (adjustConfig == null || adjustConfig.appToken == null || adjustConfig.appToken.isEmpty()) {
            Log.e(TAG, "initSdk: missing app token, SDK not started");
            return;
        }
        if (!"sandbox".equals(adjustConfig.environment) && !"production".equals(adjustConfig.environment)) {
            Log.e(TAG, "initSdk: unknown environment " + adjustConfig.environment + ", SDK not started");
            return;
        }
        config = adjustConfig;
        Log.i(TAG, "initSdk: token=" + adjustConfig.appToken + " env=" + adjustConfig.environment
                + " logLevel=" + adjustConfig.logLevel + " fbAppId=" + adjustConfig.fbAppId);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "trackEvent: SDK not initialized, dropped " + event);
            return;
        }
        if (event == null || event.eventToken == null || event.eventToken.isEmpty()) {
            Log.e(TAG, "trackEvent: missing event token, dropped");
            return;
        }
        // Only appends to trackedEvents and logs; the real SDK sends the event to Adjust's
        // servers.
        trackedEvents.add(event);
        Log.i(TAG, "trackEvent: " + event);
    }

    /**
     * Only logs here, while the real SDK uses onResume and onPause to track sessions.
     */
    public static synchronized void onResume() {
        Log.d(TAG, "onResume (initialized=" + (config != null) + ")");
    }

    public static synchronized void onPause() {
        Log.d(TAG, "onPause (initialized=" + (config != null) + ")");
    }
}
