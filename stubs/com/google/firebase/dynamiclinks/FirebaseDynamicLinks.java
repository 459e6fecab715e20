// Stand-in for Firebase Dynamic Links: reads the link from the intent's data Uri; not the real SDK.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseDynamicLinks {
  private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

  private FirebaseDynamicLinks() {}

  public static FirebaseDynamicLinks getInstance() {
    return INSTANCE;
  }

  // No intent or no data: succeeds with null, as the real SDK does when there is no link.
  public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
    Uri data = intent == null ? null : intent.getData();
    Log.d("FirebaseDynamicLinks", "getDynamicLink " + data);
    return Tasks.forResult(data == null ? null : new PendingDynamicLinkData(data));
  }
}
