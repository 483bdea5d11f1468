/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads). This is a
 * stand-in, not the SDK: the callbacks the app overrides, each doing nothing by default.
 */
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdOpened and onAdClosed.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
