/*
 * Stand-in for the Play Billing Library's PurchasesUpdatedListener
 * (com.android.billingclient.api). This is a stand-in, not the library: told how a purchase flow
 * ended; purchases is null unless it ended OK.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
