// Stand-in for Google Play Billing: an in-memory store; not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingStandIn";

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2,
                BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ERROR = 6,
                ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        private ProductType() {}
    }

    // The store, one per process: productId -> {price, currency}; purchaseToken -> owned, unconsumed purchase.
    private static final Map<String, String[]> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    /** Whether a launched billing flow is paid. Only a test sets it. */
    public static boolean paying = false;

    /**
     * Test hook with no counterpart in Play Billing, where products come from the Play Console;
     * entries here are all that queryProductDetailsAsync can return.
     */
    public static synchronized void registerProduct(String productId, String price, String currency) {
        products.put(productId, new String[]{price, currency});
        Log.d(TAG, "registerProduct " + productId + " " + price + " " + currency);
    }

    /** Puts a paid, unconsumed purchase in the store, as when the game closed during the purchase flow. */
    public static synchronized Purchase holdPurchase(String productId) {
        String[] p = products.get(productId);
        if (p == null) throw new IllegalArgumentException("Unknown product: " + productId);
        Purchase purchase = makePurchase(productId, p[0], p[1], "");
        Log.d(TAG, "holdPurchase " + purchase);
        return purchase;
    }

    private static synchronized Purchase makePurchase(String productId, String price, String currency, String accountId) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 20; i++) digits.append(random.nextInt(10));
        try {
            // The purchase data is made up here rather than issued by Google Play.
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + digits)
                    .put("productId", productId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("price", price)
                    .put("currency", currency)
                    .put("obfuscatedAccountId", accountId == null ? "" : accountId);
            Purchase purchase = new Purchase(json.toString());
            owned.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, unlike the real builder, which uses it to reach the Play
        // Store service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pending;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { pending = true; return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pending) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always connects at once and reports OK; unlike the real client, it never fails setup or
        // calls onBillingServiceDisconnected.
        connected = true;
        Log.d(TAG, "startConnection: connected");
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "Billing setup finished")));
    }

    public void endConnection() {
        connected = false;
        Log.d(TAG, "endConnection: disconnected");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult r;
        if (!connected) {
            r = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        } else {
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product p : params.productList) {
                    String[] known = products.get(p.productId);
                    if (known != null && ProductType.INAPP.equals(p.productType)) {
                        found.add(new ProductDetails(p.productId, known[0], known[1]));
                    }
                }
            }
            r = result(BillingResponseCode.OK, "");
        }
        Log.d(TAG, "queryProductDetailsAsync: " + r.getResponseCode() + " " + found);
        main.post(() -> l.onProductDetailsResponse(r, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown, and neither the activity nor the connection state is used;
        // the outcome depends only on paying, not on the user.
        if (params.productDetailsParamsList.isEmpty()) {
            Log.w(TAG, "launchBillingFlow: no product given");
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given");
        }
        ProductDetails d = params.productDetailsParamsList.get(0).productDetails;
        if (!paying) {
            Log.d(TAG, "launchBillingFlow: " + d.productId + " not paid, user canceled");
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        } else {
            Purchase purchase = makePurchase(d.productId, d.price, d.currency, params.obfuscatedAccountId);
            Log.d(TAG, "launchBillingFlow: paid " + purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.purchaseToken;
        Purchase removed;
        // Unlike the real client, this does not check the connection, so it still consumes after
        // endConnection.
        synchronized (BillingClient.class) {
            removed = token == null ? null : owned.remove(token);
        }
        BillingResult r = removed != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + token);
        Log.d(TAG, "consumeAsync " + token + ": " + r.getResponseCode());
        main.post(() -> l.onConsumeResponse(r, token));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        BillingResult r;
        if (!connected) {
            r = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        } else {
            if (ProductType.INAPP.equals(params.productType)) {
                synchronized (BillingClient.class) { list.addAll(owned.values()); }
            }
            r = result(BillingResponseCode.OK, "");
        }
        Log.d(TAG, "queryPurchasesAsync: " + r.getResponseCode() + " " + list.size() + " purchases");
        main.post(() -> l.onQueryPurchasesResponse(r, list));
    }
}
