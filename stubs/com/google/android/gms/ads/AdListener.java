// Stand-in for outside code (Google Mobile Ads) that no package registry serves.
package com.google.android.gms.ads;

/**
 * Receives ad events. Every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
