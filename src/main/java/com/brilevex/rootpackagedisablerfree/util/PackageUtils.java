/*
 * Reports whether one service component of a package is enabled. It uses the package manager's
 * explicit setting, or the manifest value when no explicit setting exists.
 */
package com.brilevex.rootpackagedisablerfree.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package and component state lookups.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * @return the component's enabled setting. For COMPONENT_ENABLED_STATE_DEFAULT this is the
     * service's manifest default; a service that cannot be found counts as disabled.
     */
    public static boolean isComponentEnabled(Context context, String pkg, String cls) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(pkg, cls);
        int state = pm.getComponentEnabledSetting(component);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            try {
                // MATCH_DISABLED_COMPONENTS lets a service that is disabled in its manifest still
                // be found, so its false enabled flag is returned.
                return pm.getServiceInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        // Any explicit state other than ENABLED, such as DISABLED or DISABLED_USER, gives false.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
}
