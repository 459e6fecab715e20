// Stand-in for the Facebook callback manager: routes activity results by request code; not the real SDK.
package com.facebook;

import android.content.Intent;
import android.util.Log;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface CallbackManager {
  boolean onActivityResult(int requestCode, int resultCode, Intent data);

  class Factory {
    public static CallbackManager create() {
      return new Impl();
    }
  }

  // Handles the result of one request code; returns whether it was consumed.
  interface ResultHandler {
    boolean onActivityResult(int resultCode, Intent data);
  }

  // Keeps one handler per request code; a new registration replaces the old one.
  final class Impl implements CallbackManager {
    private final Map<Integer, ResultHandler> handlers = new ConcurrentHashMap<>();

    public void registerCallback(int requestCode, ResultHandler handler) {
      handlers.put(requestCode, handler);
      Log.d("CallbackManager", "handler registered for " + requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      ResultHandler handler = handlers.get(requestCode);
      if (handler == null) {
        Log.d("CallbackManager", "no handler for " + requestCode);
        return false;
      }
      return handler.onActivityResult(resultCode, data);
    }
  }
}
