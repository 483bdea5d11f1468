/*
 * Stand-in for the Play Billing Library's BillingClient (com.android.billingclient.api). This is
 * a stand-in, not the library: there is no store here, so it always answers unpaid. Connecting
 * succeeds, no product is owned, and a purchase flow ends with USER_CANCELED. Only a test's own
 * call to setPurchasedForTest(true) makes the flows that follow complete as paid; the products
 * bought that way are then reported owned until setPurchasedForTest(false).
 * Callbacks arrive on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static boolean purchasedForTest;
    private static final Set<String> ownedSkus = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: true lets the purchase flows that follow complete as paid; false cancels them
     * again and forgets every product bought.
     */
    public static void setPurchasedForTest(boolean purchased) {
        purchasedForTest = purchased;
        if (!purchased) {
            ownedSkus.clear();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    /**
     * The products owned, each as a purchase.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : ownedSkus) {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /**
     * Starts buying the product; the outcome reaches the PurchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSku();
        mainHandler.post(() -> {
            if (purchasedForTest) {
                ownedSkus.add(sku);
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(sku)));
            } else {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
