/*
 * Stand-in for AdMob's com.google.android.gms.ads.initialization.OnInitializationCompleteListener
 * (play-services-ads, not served here). Called by MobileAds.initialize() when it is done.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
