/*
 * Narrows incoming broadcasts to the FIRE_SETTING action carrying a bundle the subclass accepts.
 * It then runs firePluginSetting either inline or through goAsyncWithCallback. Subclasses supply
 * the three hooks: validation, the threading choice and the action itself.
 */
package com.twofortyfouram.locale.sdk.client.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.twofortyfouram.locale.sdk.client.private_.AbstractAsyncReceiver;

/**
 * Receives the host's FIRE_SETTING broadcast and hands a valid bundle to firePluginSetting, on a
 * background thread when isAsync() is true.
 */
public abstract class AbstractPluginSettingReceiver extends AbstractAsyncReceiver {

    private static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING"; //$NON-NLS-1$
    private static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"; //$NON-NLS-1$

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (!ACTION_FIRE_SETTING.equals(intent.getAction())) {
            // Other actions are dropped without setting a result code.
            return;
        }

        final Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        // A missing bundle is rejected here, so isBundleValid never receives null.
        if (null == bundle || !isBundleValid(bundle)) {
            return;
        }

        if (isAsync()) {
            // The anonymous callback captures context and bundle, which is why they are final.
            // This path reports RESULT_OK once firePluginSetting returns.
            goAsyncWithCallback(new AsyncCallback() {
                @Override
                public int runAsync() {
                    firePluginSetting(context, bundle);
                    return Activity.RESULT_OK;
                }
            });
        } else {
            // Runs on the thread that delivered onReceive and sets no result code.
            firePluginSetting(context, bundle);
        }
    }

    /**
     * @return true if the bundle is well formed for this plug-in.
     */
    protected abstract boolean isBundleValid(@NonNull Bundle bundle);

    /**
     * @return true to run firePluginSetting on a background thread.
     */
    protected abstract boolean isAsync();

    /**
     * Carries out the setting the bundle describes.
     */
    protected abstract void firePluginSetting(@NonNull Context context, @NonNull Bundle bundle);
}
