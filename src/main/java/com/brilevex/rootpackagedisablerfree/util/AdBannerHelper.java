/*
 * Ad listener that switches the banner view's visibility according to the load result. It keeps a
 * reference only to the banner view.
 */
package com.brilevex.rootpackagedisablerfree.util;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Listener for a banner: the banner is shown when an ad loads and hidden when none does.
 */
public class AdBannerHelper extends AdListener {

    private final AdView adView;

    public AdBannerHelper(Activity activity, AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // GONE, rather than INVISIBLE, also gives the banner's space back to the layout.
        adView.setVisibility(View.GONE);
    }
}
