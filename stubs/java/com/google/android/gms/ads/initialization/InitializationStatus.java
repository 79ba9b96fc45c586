/*
 * Stand-in for AdMob's com.google.android.gms.ads.initialization.InitializationStatus (play-services-ads,
 * not served here). Handed to OnInitializationCompleteListener; the app reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

/**
 * An empty class here; in AdMob it is an interface reporting adapter statuses.
 */
public final class InitializationStatus {
}
