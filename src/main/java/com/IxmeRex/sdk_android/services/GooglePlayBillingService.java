/*
 * Runs one Google Play in-app purchase together with the SDK's server. The constructor only builds
 * the BillingClient. payment() stores the purchase context and connects, and a successful setup
 * then queries the product. The server creates an order, which supplies verifyOrderId, before the
 * Play purchase screen is launched. Each purchased and unacknowledged purchase is consumed and
 * then reported to the server. Outcomes go to the AuthCallback captured at construction, and
 * onResume re-runs the same handling for purchases found on return.
 */
package com.IxmeRex.sdk_android.services;

import android.content.Context;
import android.util.Log;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.apis.InAppPayCreateAPI;
import com.IxmeRex.sdk_android.apis.InAppPaySuccessAPI;
import com.IxmeRex.sdk_android.apis.listener.PaymentInitResponseListener;
import com.IxmeRex.sdk_android.apis.listener.PaymentSuccessResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.Set;

public class GooglePlayBillingService {
    /**
     * These fields are set by payment() and read by later asynchronous callbacks. A new payment()
     * call before a flow ends changes what those callbacks send.
     */
    private String productId;
    private String serverId;
    private String roleId;
    private String username;
    /**
     * Filled from the create-order response. It stays 0 for a purchase handled before any order
     * was created in this instance.
     */
    private int verifyOrderId;
    private BillingClient playStoreBillingClient;

    private final String TAG = this.getClass().getSimpleName();
    private final Context _context;
    /**
     * Copied once in the constructor, so setting a different listener later does not affect this
     * instance.
     */
    private final AuthCallback authCallback;

    public GooglePlayBillingService(Context context) {
        _context = context;
        authCallback = AccountListenerService.getInstance().getAuthListener();
        // Builds the client without connecting it. Connection starts only when payment() is
        // called.
        startDataSourceConnections();
    }

    public void payment(String productId, String _serverId, String _roleId, String username) {
        this.productId = productId;
        this.serverId = _serverId;
        this.roleId = _roleId;
        this.username = username;
        connectToPlayBillingService();
    }

    public void startDataSourceConnections() {
        Log.d(TAG, "startDataSourceConnections");
        PurchasesUpdatedListener purchasesUpdatedListener = initPurchasesUpdatedListener();
        playStoreBillingClient = BillingClient
                .newBuilder(_context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    private PurchasesUpdatedListener initPurchasesUpdatedListener() {

        return (billingResult, purchases) -> {

            int resCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, String.format("onPurchasesUpdated: %s %s", resCode, debugMessage));

            switch (resCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null) {
                        Log.d(TAG, "onPurchasesUpdated: null purchase list");
                        handleOnPaymentFail("Purchase list is mull");
                    } else {
                        // Copying into a HashSet drops duplicate Purchase entries before
                        // processing.
                        Set<Purchase> purchasesSet = new HashSet<>(purchases);
                        for (Purchase purchase : purchasesSet) {
                            // Only completed purchases not yet acknowledged are taken further.
                            // Consuming them below marks them as handled.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                verifyPurchase(purchase);
                            }
                        }
                    }
                    return;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // Reconnect to Google Play billing.
                    connectToPlayBillingService();
                    return;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                    handleOnPaymentFail("User canceled the purchase");
                    return;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                    handleOnPaymentFail("The user already owns this item");
                    return;
            }
            // Response codes with no case above fall through to this generic failure. The handled
            // cases return before reaching it.
            handleOnPaymentFail("Unknown error! An error occurred. Please try again later.");
        };
    }

    private void connectToPlayBillingService() {
        Log.d(TAG, "connectToPlayBillingService");
        playStoreBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                // Reconnects at once after every disconnect. Each successful setup re-queries the
                // product stored in the productId field.
                connectToPlayBillingService();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() !=  BillingClient.BillingResponseCode.OK){
                    // A failed setup is only logged, and the AuthCallback is not told.
                    Log.d(TAG, "onBillingSetupFinished" + billingResult.getDebugMessage());
                }
                else {
                    Log.d(TAG, "onBillingSetupFinished successfully");
                    getProductDetails(productId);
                }
            }
        });
    }

    private void getProductDetails(String productId) {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        playStoreBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {

            Log.d(TAG, "querySkuDetailsAsync ResponseCode " + billingResult.getResponseCode());
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (productDetailsList == null || productDetailsList.isEmpty()) {
                        handleOnPaymentFail("Product not found: " + productId);
                        break;
                    }
                    Log.d(TAG, "Sku" + productDetailsList.get(0));
                    // Only the first returned product is used. An empty or null list is reported
                    // as not found.
                    onStartPurchased(productDetailsList.get(0));
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                    Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    handleOnPaymentFail("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    handleOnPaymentFail("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    break;
                default:
                    Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    handleOnPaymentFail("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            }
        });
    }

    private void verifyPurchase(Purchase purchasePayload) {

        Log.d(TAG + "Purchase", purchasePayload.toString());

        // Consuming the purchase is the only step before reporting it to the server.
        handleConsumablePurchasesAsync(purchasePayload);
    }

    private void handleConsumablePurchasesAsync(final Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

        ConsumeResponseListener listener = (billingResult, consumedToken) -> {
            // A failed consume is only logged, so neither the server nor the AuthCallback hears of
            // it.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Payment Fail: " + billingResult.getDebugMessage());
            } else {
                disburseConsumableEntitlements(purchase);
            }
        };

        playStoreBillingClient.consumeAsync(consumeParams, listener);
    }

    private void disburseConsumableEntitlements(Purchase purchase) {
        // Combines the Play purchase with the order id and the stored purchase context from this
        // payment session.
        InAppPaySuccessAPI _inAppPaySuccess = new InAppPaySuccessAPI(_context, verifyOrderId, productId, purchase,username, roleId, serverId);
        _inAppPaySuccess.setListener(new PaymentSuccessResponseListener() {
            @Override
            public void onSuccess(String appTransId) {
                // A missing listener drops the server's success result.
                if (authCallback == null) {
                    return;
                }
                authCallback.onPaymentCompleted(appTransId);
            }

            @Override
            public void onError(String errorMessage) {
                handleOnPaymentFail(errorMessage);
            }
        });
        _inAppPaySuccess.Request();
    }

    private void onStartPurchased(ProductDetails productDetails) {
        InAppPayCreateAPI _inAppPayCreate = new InAppPayCreateAPI(_context, productId, roleId,serverId, username);
        _inAppPayCreate.setListener(new PaymentInitResponseListener() {
            @Override
            public void onSuccess(int verifyOrderId, String appTransId) {
                // Without a listener, this returns before verifyOrderId is stored or the purchase
                // screen is launched, so no Play purchase starts.
                if (authCallback == null) {
                    return;
                }
                GooglePlayBillingService.this.verifyOrderId = verifyOrderId;
                authCallback.onPaymentInit(appTransId);
                // The Play purchase screen opens only after the server has created the order.
                launchBillingFlow(productDetails);
            }

            @Override
            public void onError(String errorMessage) {
                handleOnPaymentFail(errorMessage);
            }
        });
        _inAppPayCreate.Request();
    }

    private void handleOnPaymentFail(String errorMessage) {
        // Every failure path ends here, and failures are dropped when no listener was set.
        if (authCallback == null) {
            return;
        }
        authCallback.onPaymentFail(errorMessage);
    }

    private void launchBillingFlow(ProductDetails productDetails) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                );
        // The stored user id is sent as the account id, or "-1" when none is stored.
        int userId = DatabaseHelper.getInstance().getUserId();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(String.valueOf(userId))
                .build();
        // The Activity is found by unwrapping _context with Utilities.getActivity.
        playStoreBillingClient.launchBillingFlow(Utilities.getActivity(_context),billingFlowParams);
    }

    void endDataSourceConnections() {
        if (playStoreBillingClient == null) {
            return;
        }

        playStoreBillingClient.endConnection();
        // Setting the client to null makes onResume a no-op from now on.
        playStoreBillingClient = null;
        Log.d(TAG, "startDataSourceConnections");
    }

    public void onDestroy() {
        endDataSourceConnections();
    }

    public void onResume() {
        // Does nothing once the connection has been ended.
        if (playStoreBillingClient == null) {
            return;
        }
        playStoreBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    // verify purchases that are not yet acknowledged
                    Log.d(TAG, "queryPurchasesAsync InAPP results: " + purchases.size());
                    // Purchases finished while the app was away are filtered and processed the
                    // same way as live purchase updates.
                    Set<Purchase> purchasesSet = new HashSet<>(purchases);
                    for (Purchase purchase : purchasesSet) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            verifyPurchase(purchase);
                        }
                    }

                }
        );
    }
}
