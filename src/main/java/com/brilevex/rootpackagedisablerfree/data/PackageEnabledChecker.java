/*
 * Answers whether a package name is in a fixed set of preinstalled packages, by a lookup in a
 * static hash set that is built once when the class loads.
 */
package com.brilevex.rootpackagedisablerfree.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells preinstalled bloatware apart by package name.
 */
public final class PackageEnabledChecker {

    private static final Set<String> BLOATWARE = new HashSet<>(Arrays.asList(
            "com.facebook.katana",
            "com.facebook.appmanager",
            "com.facebook.services",
            "com.facebook.system",
            "com.microsoft.skydrive",
            "com.amazon.mShop.android.shopping",
            "com.netflix.partner.activation"
    ));

    private PackageEnabledChecker() {
    }

    /**
     * @return true when the package is on the bloatware list.
     */
    public static boolean isBloatware(String pkg) {
        // The match is exact and case-sensitive, and a null name gives false because the set holds
        // no null.
        return BLOATWARE.contains(pkg);
    }
}
