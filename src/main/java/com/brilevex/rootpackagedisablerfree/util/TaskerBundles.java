/*
 * Packs a mode integer and a list of package names into a Bundle under two fixed keys, and reads
 * them back. isValidBundle is the check to run before calling the getters.
 */
package com.brilevex.rootpackagedisablerfree.util;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds and reads the plug-in bundle: a mode (1 enable, 2 disable) and a package list.
 */
public final class TaskerBundles {

    private static final String EXTRA_INT_MODE = "com.brilevex.rootpackagedisablerfree.extra.INT_MODE"; //$NON-NLS-1$
    private static final String EXTRA_PACKAGE_LIST = "com.brilevex.rootpackagedisablerfree.extra.PACKAGE_LIST"; //$NON-NLS-1$

    private TaskerBundles() {
    }

    public static Bundle createBundle(Context context, ArrayList<String> packages, int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_INT_MODE, mode);
        // The given list reference is stored as it is; a null list makes isValidBundle return
        // false.
        bundle.putStringArrayList(EXTRA_PACKAGE_LIST, packages);
        return bundle;
    }

    /**
     * @return the mode: 1 enable, 2 disable.
     */
    public static int getMode(Bundle bundle) {
        // getInt returns 0 when the key is missing, so a missing mode looks the same as a stored 0
        // unless the bundle was validated.
        return bundle.getInt(EXTRA_INT_MODE);
    }

    public static ArrayList<String> getPackages(Bundle bundle) {
        return bundle.getStringArrayList(EXTRA_PACKAGE_LIST);
    }

    /**
     * @return true when the bundle has both the mode and the package list.
     */
    public static boolean isValidBundle(Bundle bundle) {
        // containsKey is used for the mode because getInt alone cannot tell a stored 0 from a
        // missing key.
        return bundle.containsKey(EXTRA_INT_MODE) && bundle.getStringArrayList(EXTRA_PACKAGE_LIST) != null;
    }
}
