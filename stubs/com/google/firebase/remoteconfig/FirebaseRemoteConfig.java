// Stand-in for Firebase Remote Config: fetches from the in-memory serverValues map; not the real SDK.
package com.google.firebase.remoteconfig;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseRemoteConfig {
  private static final String TAG = "FirebaseRemoteConfig";
  private static final List<String> TRUE_VALUES = Arrays.asList("true", "1", "yes", "on");
  // What "the server" would return; tests put values here before fetching.
  public static final Map<String, String> serverValues = new ConcurrentHashMap<>();
  private static FirebaseRemoteConfig instance;

  private final Map<String, String> defaults = new HashMap<>();
  private Map<String, String> fetched = new HashMap<>();
  private Map<String, String> active = new HashMap<>();
  private FirebaseRemoteConfigSettings settings;

  private FirebaseRemoteConfig() {}

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) instance = new FirebaseRemoteConfig();
    return instance;
  }

  public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    this.settings = settings;
    Log.d(TAG, "minimum fetch interval " + settings.minimumFetchIntervalInSeconds + "s");
    return Tasks.forResult(null);
  }

  public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
    this.defaults.clear();
    for (Map.Entry<String, Object> e : defaults.entrySet()) {
      if (e.getValue() != null) this.defaults.put(e.getKey(), String.valueOf(e.getValue()));
    }
    Log.d(TAG, "defaults set: " + this.defaults.keySet());
    return Tasks.forResult(null);
  }

  /**
   * Ignores the interval and the settings' minimum here, so every call refetches; Firebase Remote
   * Config throttles fetches by them.
   */
  public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
    fetched = new HashMap<>(serverValues);
    Log.d(TAG, "fetched " + fetched.size() + " values");
    return Tasks.forResult(null);
  }

  public synchronized Task<Boolean> activate() {
    boolean changed = !fetched.equals(active);
    active = new HashMap<>(fetched);
    Log.d(TAG, "activated, changed=" + changed);
    return Tasks.forResult(changed);
  }

  public synchronized Task<Boolean> fetchAndActivate() {
    fetch(0);
    return activate();
  }

  public synchronized String getString(String key) {
    String v = active.get(key);
    if (v == null) v = defaults.get(key);
    return v == null ? "" : v;
  }

  public boolean getBoolean(String key) {
    // Any other active value gives false here, unlike Firebase Remote Config, which also accepts
    // "t" and "y" and falls back to the default.
    return TRUE_VALUES.contains(getString(key).trim().toLowerCase(Locale.ROOT));
  }

  public long getLong(String key) {
    try {
      return Long.parseLong(getString(key).trim());
    } catch (NumberFormatException e) {
      return 0L;
    }
  }
}
