/*
 * Asks the DevicePolicyManager whether this app's own package is device owner or profile owner;
 * holding either role returns true.
 */
package com.brilevex.rootpackagedisablerfree.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Device policy checks.
 */
public final class DeviceAdminUtils {

    private DeviceAdminUtils() {
    }

    /**
     * @return true when this app is the device owner or the profile owner, so it may hide packages
     * without root.
     */
    public static boolean isDeviceOrProfileOwner(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String packageName = context.getPackageName();
        // The device owner check comes first, and the profile owner query runs only when it is
        // false.
        return dpm.isDeviceOwnerApp(packageName) || dpm.isProfileOwnerApp(packageName);
    }
}
