// Stand-in for outside code (Google Mobile Ads) that no package registry serves.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad backed by an ad network that never fills, so it is never loaded and never shown.
 */
public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Requests an ad. No ad ever comes, so the listener is told at once that there was no fill.
     */
    public void loadAd() {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdView.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * @return false: no ad ever loads.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing, as there is never a loaded ad to show.
     */
    public void show() {
    }
}
