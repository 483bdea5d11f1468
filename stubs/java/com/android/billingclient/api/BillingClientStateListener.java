/*
 * Stand-in for the Play Billing Library's BillingClientStateListener
 * (com.android.billingclient.api). This is a stand-in, not the library: told when the connection
 * to billing is set up.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
