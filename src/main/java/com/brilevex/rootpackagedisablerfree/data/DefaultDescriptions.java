package com.brilevex.rootpackagedisablerfree.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Built-in descriptions of well-known packages.
 */
public final class DefaultDescriptions {

    private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

    static {
        DESCRIPTIONS.put("com.android.chrome", "Google Chrome web browser.");
        DESCRIPTIONS.put("com.facebook.katana", "Facebook app. Safe to disable if you do not use Facebook.");
        DESCRIPTIONS.put("com.google.android.youtube", "YouTube video app.");
        DESCRIPTIONS.put("com.google.android.gm", "Gmail email app.");
        DESCRIPTIONS.put("com.google.android.apps.maps", "Google Maps navigation app.");
    }

    private DefaultDescriptions() {
    }

    /**
     * @return the description, or null for an unknown package.
     */
    public static String getDescription(String pkg) {
        return DESCRIPTIONS.get(pkg);
    }
}
