/*
 * Stand-in for com.google.android.gms.ads.AdRequest (AdMob, play-services-ads, is not served here).
 * Only the members the app uses: new AdRequest.Builder().build(). The request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
