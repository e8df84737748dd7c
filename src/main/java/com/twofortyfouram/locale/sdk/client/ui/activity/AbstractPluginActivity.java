/*
 * Hands a plug-in's saved setting between the host and its edit screen. onPostCreate reads the
 * previous bundle and blurb from the starting intent, and if isBundleValid accepts the bundle, it
 * passes both to onPostCreateWithPreviousResult so the subclass can fill its views. finish() asks
 * getResultBundle for the new setting and checks it again with isBundleValid. It then returns the
 * bundle as RESULT_OK, together with the text from getResultBlurb. A subclass sets mIsCancelled to
 * make finish() report RESULT_CANCELED instead and drop the edit.
 */
package com.twofortyfouram.locale.sdk.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Base of a plug-in's edit screen. The previous bundle and blurb come in with the starting intent,
 * and the result bundle and blurb go back to the host on finish().
 */
public abstract class AbstractPluginActivity extends Activity {

    /**
     * Extra keys shared with the host: the same two strings name the bundle and blurb on the way
     * in and on the way out, so changing one breaks both directions.
     */
    private static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"; //$NON-NLS-1$
    private static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB"; //$NON-NLS-1$

    /**
     * When true, finish() returns RESULT_CANCELED and discards the edit.
     */
    protected boolean mIsCancelled = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Only on a fresh start: after a restore the screen already holds the user's edits.
        if (null == savedInstanceState) {
            final Intent intent = getIntent();
            final Bundle previousBundle = intent.getBundleExtra(EXTRA_BUNDLE);
            final String previousBlurb = intent.getStringExtra(EXTRA_BLURB);

            if (null != previousBundle && isBundleValid(previousBundle)) {
                // A missing blurb becomes the empty string, so the subclass never receives null
                // for it.
                onPostCreateWithPreviousResult(previousBundle, null == previousBlurb ? "" : previousBlurb);
            }
        }
    }

    @Override
    public void finish() {
        if (mIsCancelled) {
            setResult(RESULT_CANCELED);
        } else {
            final Bundle resultBundle = getResultBundle();

            // When the bundle is null or fails validation, setResult is not called here, so the
            // activity keeps any earlier result, by default RESULT_CANCELED.
            if (null != resultBundle && isBundleValid(resultBundle)) {
                final Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_BUNDLE, resultBundle);
                // The blurb is built from the same bundle that was just validated, so its text
                // matches exactly what is saved.
                resultIntent.putExtra(EXTRA_BLURB, getResultBlurb(resultBundle));
                setResult(RESULT_OK, resultIntent);
            }
        }

        // Reached on every branch, so whatever result was set above is what the host receives.
        super.finish();
    }

    /**
     * @return true if the bundle is well formed for this plug-in.
     */
    public abstract boolean isBundleValid(@NonNull Bundle bundle);

    /**
     * Called after onCreate with the bundle and blurb the host saved last time, when valid.
     */
    public abstract void onPostCreateWithPreviousResult(@NonNull Bundle previousBundle, @NonNull String previousBlurb);

    /**
     * @return the bundle to save, or null to save nothing.
     */
    @Nullable
    public abstract Bundle getResultBundle();

    /**
     * @return the text the host shows for the bundle.
     */
    @NonNull
    public abstract String getResultBlurb(@NonNull Bundle bundle);
}
