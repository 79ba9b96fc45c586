/*
 * Stand-in for AdMob's banner view com.google.android.gms.ads.AdView (play-services-ads, not served here).
 * A plain empty view that takes the banner's place in a layout; loadAd() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the AdMob AdView fetches and shows a banner for the request.
     */
    public void loadAd(AdRequest request) {
    }
}
