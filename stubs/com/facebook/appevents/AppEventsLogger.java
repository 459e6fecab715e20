// Stand-in for the Facebook app events logger: records events in memory; not the real SDK.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
  public static final List<Pair<String, Bundle>> loggedEvents =
    Collections.synchronizedList(new ArrayList<>());

  private AppEventsLogger() {}

  /**
   * Ignores the context, unlike the Facebook SDK, which builds the logger from it.
   */
  public static AppEventsLogger newLogger(Context context) {
    return new AppEventsLogger();
  }

  public void logEvent(String eventName, Bundle parameters) {
    record(eventName, parameters == null ? new Bundle() : new Bundle(parameters));
  }

  public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
    Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
    params.putDouble("_valueToSum", purchaseAmount.doubleValue());
    params.putString("fb_currency", currency.getCurrencyCode());
    record("fb_mobile_purchase", params);
  }

  private static void record(String eventName, Bundle params) {
    loggedEvents.add(new Pair<>(eventName, params));
    Log.d("AppEventsLogger", "logEvent " + eventName + " " + params);
  }
}
