// Stand-in for the Advertising ID client: one random advertising id per process; not the real SDK.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;
import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
  private static final String AD_ID = UUID.randomUUID().toString();

  public static Info getAdvertisingIdInfo(Context context) throws IOException {
    Log.d("AdvertisingIdClient", "advertising id " + AD_ID);
    return new Info(AD_ID);
  }

  public static final class Info {
    private final String id;

    Info(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}
