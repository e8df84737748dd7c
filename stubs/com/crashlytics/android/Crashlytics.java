// Stand-in for outside code (Crashlytics) that no package registry serves.
package com.crashlytics.android;

import android.util.Log;

/**
 * Crash reporting stand-in: exceptions go to the device log only.
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
