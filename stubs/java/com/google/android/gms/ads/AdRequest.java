/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads). This is a
 * stand-in, not the SDK: no ad is ever served, so the request's targeting is taken and not used.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
