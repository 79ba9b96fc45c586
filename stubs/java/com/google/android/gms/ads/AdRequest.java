/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdRequest (play-services-ads, not served here).
 * An ad request with no targeting, as the app builds it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
