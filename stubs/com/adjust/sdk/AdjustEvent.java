// Stand-in for the Adjust SDK: an event with callback parameters and revenue; not the real library.
package com.adjust.sdk;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    public final String eventToken;
    public final Map<String, String> callbackParameters = new LinkedHashMap<>();
    public Double revenue;
    public String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        // Only null is rejected here; the Adjust SDK also rejects empty keys and values.
        if (key == null || value == null) {
            Log.w("AdjustStandIn", "addCallbackParameter: null key or value ignored (" + key + "=" + value + ")");
            return;
        }
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        if (revenue < 0 || currency == null || currency.isEmpty()) {
            Log.e("AdjustStandIn", "setRevenue: invalid revenue " + revenue + " " + currency + " ignored");
            return;
        }
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override public String toString() {
        return "AdjustEvent{token=" + eventToken + ", revenue=" + revenue + " " + currency + ", params=" + callbackParameters + "}";
    }
}
