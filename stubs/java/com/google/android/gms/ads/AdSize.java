/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads). This is a
 * stand-in, not the SDK: it keeps only the standard banner size, BANNER.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner size. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
