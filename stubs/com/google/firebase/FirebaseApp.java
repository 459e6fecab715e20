// Stand-in for Firebase core: keeps one app object per process; not the real SDK.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
  private static FirebaseApp instance;
  private final Context context;

  private FirebaseApp(Context context) {
    this.context = context;
  }

  public static synchronized FirebaseApp initializeApp(Context context) {
    if (instance == null) {
      Context app = context.getApplicationContext();
      instance = new FirebaseApp(app != null ? app : context);
      Log.d("FirebaseApp", "initialized for " + instance.context.getPackageName());
    } else {
      Log.d("FirebaseApp", "already initialized");
    }
    return instance;
  }
}
