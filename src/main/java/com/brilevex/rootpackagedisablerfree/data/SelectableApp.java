/*
 * Mutable row model for an app in a pick list. It holds a package name, a label, an icon and one
 * flag that callers set through setChecked.
 */
package com.brilevex.rootpackagedisablerfree.data;

import android.graphics.drawable.Drawable;

/**
 * An app in a pick list. isSelected() and isChecked() read the same flag.
 */
public class SelectableApp {

    private String packageName;
    private String label;
    /**
     * There is no setSelected, so setChecked is the only writer of this flag.
     */
    private boolean checked;
    private Drawable icon;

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
        // Returns the same value as getLabel, so a null label gives a null name.
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
