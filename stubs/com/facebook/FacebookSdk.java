// Stand-in for the Facebook SDK core: keeps the init flags; not the real SDK.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
  private static final String TAG = "FacebookSdk";
  private static volatile boolean autoLogAppEvents, advertiserIdCollection, autoInit;

  private FacebookSdk() {}

  public static void setAutoLogAppEventsEnabled(boolean enabled) {
    autoLogAppEvents = enabled;
    Log.d(TAG, "autoLogAppEvents=" + enabled);
  }

  public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    advertiserIdCollection = enabled;
    Log.d(TAG, "advertiserIDCollection=" + enabled);
  }

  public static void setAutoInitEnabled(boolean enabled) {
    autoInit = enabled;
    Log.d(TAG, "autoInit=" + enabled);
  }

  /**
   * Only logs the flags here, unlike the Facebook SDK, which initializes itself with them.
   */
  public static synchronized void fullyInitialize() {
    Log.d(TAG, "fully initialized: autoLogAppEvents=" + autoLogAppEvents
      + " advertiserIDCollection=" + advertiserIdCollection + " autoInit=" + autoInit);
  }
}
