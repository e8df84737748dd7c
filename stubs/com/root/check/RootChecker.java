// Stand-in for outside code (root check library) that no package registry serves.
package com.root.check;

import java.io.File;

/**
 * Looks for an su binary in the fixed places Android systems keep it.
 */
public final class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su"
    };

    private RootChecker() {
    }

    public static boolean isRootAvailable() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
