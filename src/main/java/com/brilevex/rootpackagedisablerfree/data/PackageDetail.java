/*
 * Holds the values a package detail view reads: display name, package name, icon bitmap,
 * description text and an integer type. Setters fill it and getters hand the values back
 * unchanged.
 */
package com.brilevex.rootpackagedisablerfree.data;

import android.graphics.Bitmap;

/**
 * What the package detail dialog shows. Type 3 marks a system package.
 */
public class PackageDetail {

    private String appName;
    private String packageName;
    /**
     * The setter stores the Bitmap reference it is given, so the caller and this object share one
     * bitmap.
     */
    private Bitmap icon;
    private String description;
    /**
     * A plain int with no range check; it stays 0 until setType is called.
     */
    private int type;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return 3 for a system package.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
