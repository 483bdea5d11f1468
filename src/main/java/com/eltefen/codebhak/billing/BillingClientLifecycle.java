/*
 * Keeps one shared object per process. getInstance creates it on the first call, and later calls
 * return that object and ignore the Application they pass. The activity and the settings listener
 * are plain fields that are read only when billing answers. Both must therefore be set before
 * create() and stay current while the purchase flow runs.
 */
package com.eltefen.codebhak.billing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Buys the product that removes ads. create() connects to billing, then reports the product
 * already owned or starts its purchase from the activity given, and reports a completed purchase.
 */
public class BillingClientLifecycle implements BillingClientStateListener, PurchasesUpdatedListener {

    private static final String SKU_REMOVE_ADS = "remove_ads";

    private static BillingClientLifecycle instance;

    private final Application application;
    private BillingClient billingClient;
    private Activity activity;
    private BillingInterfaceSettings billingInterfaceSettings;

    /**
     * What the settings screen is told about the product.
     */
    public interface BillingInterfaceSettings {
        void alreadyOwnedInSettings();
        void onPurchasedInSettings();
    }

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    public static BillingClientLifecycle getInstance(Application application) {
        if (instance == null) {
            instance = new BillingClientLifecycle(application);
        }
        return instance;
    }

    public void setBillingInterfaceSettings(BillingInterfaceSettings billingInterfaceSettings) {
        this.billingInterfaceSettings = billingInterfaceSettings;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void create() {
        // Each call to create() builds and connects a new client, and the setup callback then
        // queries whichever client this field holds.
        billingClient = BillingClient.newBuilder(application).setListener(this).build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // Any setup failure ends here with no report: neither listener method runs and no purchase
        // screen opens.
        if (responseCode != BillingClient.BillingResponse.OK) {
            return;
        }
        // Checks the INAPP purchases the billing library returns for the remove_ads SKU. If the
        // product is owned, the purchase flow is skipped.
        if (ownsProduct(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList())) {
            billingInterfaceSettings.alreadyOwnedInSettings();
        } else {
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(SKU_REMOVE_ADS).build());
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A purchase that is cancelled or fails, or one for another product, reports nothing.
        if (responseCode == BillingClient.BillingResponse.OK && ownsProduct(purchases)) {
            billingInterfaceSettings.onPurchasedInSettings();
        }
    }

    /**
     * Scans the list and returns true at the first purchase whose SKU is remove_ads; an empty list
     * gives false.
     */
    private static boolean ownsProduct(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (SKU_REMOVE_ADS.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }
}
