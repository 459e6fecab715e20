// Stand-in for Google Play Billing: a purchase held as its JSON; not the real library.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1, PENDING = 2;
        private PurchaseState() {}
    }

    private final String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson) {
        this.originalJson = originalJson;
        try {
            this.json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad purchase JSON: " + originalJson, e);
        }
    }

    public String getOriginalJson() { return originalJson; }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    /**
     * Always PURCHASED in this stub, unlike Google Play Billing, which reads the state from the
     * purchase JSON.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public boolean isAcknowledged() { return json.optBoolean("acknowledged", false); }

    @Override public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).originalJson);
    }
    @Override public int hashCode() { return originalJson.hashCode(); }
    @Override public String toString() { return "Purchase. Json: " + originalJson; }
}
