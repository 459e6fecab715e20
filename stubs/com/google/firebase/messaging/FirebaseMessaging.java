// Stand-in for Firebase Cloud Messaging: hands out one registration token per process; not the real SDK.
package com.google.firebase.messaging;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseMessaging {
  private static final String TOKEN =
    UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  private FirebaseMessaging() {}

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public Task<String> getToken() {
    Log.d("FirebaseMessaging", "getToken " + TOKEN);
    return Tasks.forResult(TOKEN);
  }
}
