// Stand-in for outside code (Soldevo logging library) that no package registry serves.
package com.soldevo.log;

import android.util.Log;

import java.util.Locale;

/**
 * Logging with format strings.
 */
public final class Lumberjack {

    private static final String TAG = "Lumberjack";

    private Lumberjack() {
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }
}
