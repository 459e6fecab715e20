/*
 * Runs GameSDK.payment against the test BillingClient and server. Each test starts signed in, with
 * gem_100 registered at 4.99 USD. BillingClient.paying decides whether the store completes the
 * purchase; without it the store reports a cancel. The game should hear paymentInit and then
 * paymentCompleted or paymentFail. A receipt reaches server order 1 only once a purchase is
 * completed and consumed.
 */
package com.IxmeRex.sdk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PaymentTest extends SdkTestBase {

    @Before
    public void signInAndStock() throws Exception {
        register("payer", "secret1", "NEXT_ID");
        storeSession("payer", "secret1");
        BillingClient.registerProduct("gem_100", "4.99", "USD");
    }

    @Test
    public void unpaidPaymentFailsAndLeavesTheOrderOpen() {
        // With paying left false, the order is created and then the store cancels.
        GameSDK.getInstance().payment("gem_100", "plan1", "4.99", "tx-1");

        awaitHeard("paymentFail");
        assertEquals(List.of("paymentInit Order created", "paymentFail User canceled the purchase"), heard);
        // No receipt is recorded, so order 1 stays open on the server.
        assertNull(server.receiptOf(1));
    }

    @Test
    public void paidPaymentIsConsumedCompletedAndTrackedToAdjust() {
        BillingClient.paying = true;
        GameSDK.getInstance().payment("gem_100", "plan1", "4.99", "tx-1");

        awaitHeard("paymentCompleted");
        assertEquals(List.of("paymentInit Order created", "paymentCompleted Purchase completed"), heard);
        // The store holds nothing afterwards, which shows the SDK consumed the purchase.
        assertEquals(0, heldByStore());
        assertTrue(server.receiptOf(1).contains("\"productId\":\"gem_100\""));
        assertTrue(server.receiptOf(1).contains("\"price\":\"4.99\""));
        // The last Adjust event is the purchase, with the price and currency taken from the
        // registered product.
        AdjustEvent purchase = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        assertEquals("purchase", purchase.callbackParameters.get("event_name"));
        assertEquals("gem_100", purchase.callbackParameters.get("item_id"));
        assertEquals(4.99, purchase.revenue, 1e-6);
        assertEquals("USD", purchase.currency);
    }

    @Test
    public void failuresReachTheGameWithTheirReason() {
        // An unknown product fails before any order is made, so there is no paymentInit line.
        GameSDK.getInstance().payment("gem_999", "plan1", "4.99", "tx-1");
        awaitHeard("paymentFail");
        assertEquals(List.of("paymentFail Product not found: gem_999"), heard);

        // A purchase left from an earlier run has no order in this one: pay-success fails.
        BillingClient.holdPurchase("gem_100");
        // onResume picks up the held purchase, but with no order in this run the server refuses
        // it.
        GameSDK.getInstance().onResume();
        await(() -> heard.size() == 2);
        assertEquals("paymentFail Order not found or already completed", heard.get(1));
    }

    @Test
    public void onResumeCompletesAHeldPurchaseUntilOnDestroy() {
        GameSDK.getInstance().payment("gem_100", "plan1", "4.99", "tx-1");
        awaitHeard("paymentFail");
        // Order 1 is still open from the cancelled payment, so this held purchase can complete it.
        BillingClient.holdPurchase("gem_100");

        GameSDK.getInstance().onResume();
        awaitHeard("paymentCompleted");
        assertEquals("paymentCompleted Purchase completed", heard.get(heard.size() - 1));
        assertTrue(server.receiptOf(1).contains("\"productId\":\"gem_100\""));
        assertEquals(0, heldByStore());

        // After onDestroy, onResume no longer handles held purchases: the purchase stays in the
        // store and nothing new is heard.
        GameSDK.getInstance().onDestroy();
        BillingClient.holdPurchase("gem_100");
        int heardBefore = heard.size();
        GameSDK.getInstance().onResume();
        idle();
        assertEquals(1, heldByStore());
        assertEquals(heardBefore, heard.size());
    }

    /** How many purchases the store still holds, as another client on the device would see. */
    private int heldByStore() {
        // A separate client on the same Activity, so the count comes from the store and not from
        // the SDK's own client.
        BillingClient store = BillingClient.newBuilder(activity).setListener((r, p) -> { })
                .enablePendingPurchases().build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { }
            public void onBillingServiceDisconnected() { }
        });
        // The count stays -1 if the query callback never runs.
        int[] count = {-1};
        store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                .build(), (r, purchases) -> count[0] = purchases.size());
        // The query answers asynchronously on the main looper, so it must be idled before the
        // count is read.
        idle();
        return count[0];
    }
}
