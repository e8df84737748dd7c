package com.brilevex.rootpackagedisablerfree.data;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

/**
 * An installed app in a package list. getName() and getLabel() return the same label.
 */
public class AppItem {

    private String packageName;
    private String label;
    private ApplicationInfo appInfo;
    private int flags;
    private Bitmap icon;
    private int runningState;
    private double memoryUsage;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the label.
     */
    public String getName() {
        return label;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * @return the ApplicationInfo flags, e.g. FLAG_SYSTEM.
     */
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * @return the icon, or null when none was set.
     */
    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * @return 1 when running, 2 when not.
     */
    public int getRunningState() {
        return runningState;
    }

    public void setRunningState(int runningState) {
        this.runningState = runningState;
    }

    public double getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(double memoryUsage) {
        this.memoryUsage = memoryUsage;
    }
}
