package com.brilevex.rootpackagedisablerfree.configs;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brilevex.rootpackagedisablerfree.receiver.DPMReceiver;
import com.brilevex.rootpackagedisablerfree.util.DeviceAdminUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Disables and enables packages and components: through root ("pm disable|enable"), or without
 * root by hiding packages as device or profile owner. Components ("package/Class") need root.
 */
public final class PackageToggler {

    /**
     * 1 when root is usable. Set by AppUtils.detectRootState.
     */
    public static int rootStatus;

    /**
     * 0 lists installed packages only; any other value also lists uninstalled packages and
     * disabled components.
     */
    public static int listMode;

    private PackageToggler() {
    }

    /**
     * Enables a package or a "package/Class" component. A component is left alone without root.
     */
    public static void enable(Context context, String name) {
        if (name.contains("/")) {
            if (rootStatus == 1) {
                runAsRoot("pm enable", name);
            }
        } else {
            enablePackage(context, name);
        }
    }

    /**
     * Disables a package or a "package/Class" component. A component is left alone without root.
     */
    public static void disable(Context context, String name) {
        if (name.contains("/")) {
            if (rootStatus == 1) {
                runAsRoot("pm disable", name);
            }
        } else {
            disablePackage(context, name);
        }
    }

    /**
     * Enables the package through root, else unhides it as device or profile owner.
     */
    public static void enablePackage(Context context, String pkg) {
        setPackageEnabled(context, pkg, true);
    }

    /**
     * Disables the package through root, else hides it as device or profile owner.
     */
    public static void disablePackage(Context context, String pkg) {
        setPackageEnabled(context, pkg, false);
    }

    /**
     * @return false when the package is disabled, hidden by this app as owner, or not found.
     */
    public static boolean isEnabled(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return info.enabled && !isHidden(context, pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return true while the package is installed; a hidden package counts as installed.
     */
    public static boolean isPackageActive(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return (info.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the installed packages, hidden ones included, that are not enabled.
     */
    public static ArrayList<String> getDisabledPackages(Context context) {
        ArrayList<String> disabledPackages = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(
                PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_COMPONENTS)) {
            if ((info.flags & ApplicationInfo.FLAG_INSTALLED) != 0
                    && (!info.enabled || isHidden(context, info.packageName))) {
                disabledPackages.add(info.packageName);
            }
        }
        return disabledPackages;
    }

    private static void setPackageEnabled(Context context, String pkg, boolean enabled) {
        if (rootStatus == 1) {
            runAsRoot(enabled ? "pm enable" : "pm disable", pkg);
        } else if (DeviceAdminUtils.isDeviceOrProfileOwner(context)) {
            try {
                getDevicePolicyManager(context).setApplicationHidden(DPMReceiver.getAdminComponent(context), pkg, !enabled);
            } catch (SecurityException e) {
                // Callers read the state again, so a refused change shows as unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * @return true when this app, as device or profile owner, has hidden the package.
     */
    private static boolean isHidden(Context context, String pkg) {
        return DeviceAdminUtils.isDeviceOrProfileOwner(context)
                && getDevicePolicyManager(context).isApplicationHidden(DPMReceiver.getAdminComponent(context), pkg);
    }

    private static DevicePolicyManager getDevicePolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Runs "su -c" with the command and the quoted name, and waits for it to finish. The quotes
     * keep the shell from expanding '$' in inner class names.
     */
    private static void runAsRoot(String command, String name) {
        try {
            Runtime.getRuntime().exec(new String[]{"su", "-c", command + " '" + name + "'"}).waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
