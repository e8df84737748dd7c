// Stand-in for outside code (Google Mobile Ads) that no package registry serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner view backed by an ad network that never fills: each time it is attached to a window it
 * requests an ad, and after layout it tells its listener there was no fill.
 */
public class AdView extends View {

    /**
     * Error code for a request that got no ad.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // No ad request is made, unlike the real AdView. The no-fill callback is posted, so it
        // runs after attaching returns.
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
