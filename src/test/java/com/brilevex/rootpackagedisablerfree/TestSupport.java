/*
 * Stages a fake device for the Robolectric tests. install registers packages with the shadow
 * PackageManager. makeProfileOwner registers this app's admin component as profile owner with the
 * shadow DevicePolicyManager, and isHidden reads hidden state back through that same admin. Tests
 * call install and makeProfileOwner during set-up, before any activity starts, because the screens
 * read this state when they load.
 */
package com.brilevex.rootpackagedisablerfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import com.brilevex.rootpackagedisablerfree.receiver.DPMReceiver;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up for the Robolectric tests: packages in the PackageManager, and this app as
 * profile owner (root is absent here, as on most devices).
 */
public final class TestSupport {

    /**
     * Private constructor: the class holds only static helpers.
     */
    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a package with the given label, system flag and service class names.
     */
    public static void install(String packageName, String label, boolean system, String... services) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always set; FLAG_SYSTEM is added only when system is true, which is
        // how a test places a package among the system packages.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        info.applicationInfo.enabled = true;
        // One ServiceInfo per given name, in order, each enabled and sharing the package's
        // ApplicationInfo; with no names the array is empty rather than null.
        info.services = new ServiceInfo[services.length];
        for (int i = 0; i < services.length; i++) {
            ServiceInfo service = new ServiceInfo();
            service.packageName = packageName;
            service.name = services[i];
            service.enabled = true;
            service.applicationInfo = info.applicationInfo;
            info.services[i] = service;
        }
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    public static DevicePolicyManager devicePolicyManager() {
        return (DevicePolicyManager) context().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Makes this app profile owner, which also makes its admin active.
     */
    public static void makeProfileOwner() {
        shadowOf(devicePolicyManager()).setProfileOwner(DPMReceiver.getAdminComponent(context()));
    }

    public static boolean isHidden(String packageName) {
        // Uses the same admin component as makeProfileOwner, so it reflects packages hidden by the
        // app acting as profile owner.
        return devicePolicyManager().isApplicationHidden(DPMReceiver.getAdminComponent(context()), packageName);
    }
}
