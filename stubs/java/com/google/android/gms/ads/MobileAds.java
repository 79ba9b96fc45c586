/*
 * Stand-in for AdMob's com.google.android.gms.ads.MobileAds (play-services-ads, not served here).
 * There is no ad network: initialize() reports a finished initialization on the main thread, as the
 * SDK does once it is ready.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * context is ignored and no SDK starts; AdMob uses the context to start its ad services before
     * calling back.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }
}
