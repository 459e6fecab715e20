// Stand-in for Firebase Analytics: records events in memory; not the real SDK.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
  public static final List<Pair<String, Bundle>> loggedEvents =
    Collections.synchronizedList(new ArrayList<>());
  private static final String APP_INSTANCE_ID = UUID.randomUUID().toString().replace("-", "");
  private static FirebaseAnalytics instance;

  private FirebaseAnalytics() {}

  /**
   * The context is ignored here, unlike Firebase Analytics, which builds its instance from it.
   */
  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) instance = new FirebaseAnalytics();
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    Bundle copy = params == null ? new Bundle() : new Bundle(params);
    loggedEvents.add(new Pair<>(name, copy));
    Log.d("FirebaseAnalytics", "logEvent " + name + " " + copy);
  }

  public Task<String> getAppInstanceId() {
    Log.d("FirebaseAnalytics", "app instance id " + APP_INSTANCE_ID);
    return Tasks.forResult(APP_INSTANCE_ID);
  }
}
