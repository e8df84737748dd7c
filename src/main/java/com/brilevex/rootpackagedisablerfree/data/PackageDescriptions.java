package com.brilevex.rootpackagedisablerfree.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Package-specific descriptions. A non-null one replaces the DefaultDescriptions text.
 */
public final class PackageDescriptions {

    private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

    static {
        DESCRIPTIONS.put("com.facebook.katana", "Facebook social network app, often preinstalled. Safe to disable.");
        DESCRIPTIONS.put("com.facebook.appmanager", "Facebook App Manager: installs and updates Facebook apps in the background. Safe to disable.");
        DESCRIPTIONS.put("com.facebook.services", "Facebook Services: background services for preinstalled Facebook apps. Safe to disable.");
        DESCRIPTIONS.put("com.android.chrome", "Google Chrome browser. Other apps may open web pages with it; keep another browser before disabling.");
    }

    private PackageDescriptions() {
    }

    /**
     * @return the description, or null for an unknown package.
     */
    public static String getDescription(String pkg) {
        return DESCRIPTIONS.get(pkg);
    }
}
