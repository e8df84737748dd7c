// Stand-in for outside code (twofortyfouram spackle library): the served android-spackle 2.0.3 calls the android-assertion 1.x API, which no registry serves.
package com.twofortyfouram.log;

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
