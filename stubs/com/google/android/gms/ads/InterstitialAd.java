// Stand-in for outside code (Google Mobile Ads) that no package registry serves.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad backed by an ad network that never fills, so it is never loaded and never shown.
 */
public final class InterstitialAd {

    /**
     * The context is ignored here, while the real class builds its ad loading from it.
     */
    public InterstitialAd(Context context) {
    }

    /**
     * Requests an ad. No ad ever comes.
     */
    public void loadAd() {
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
