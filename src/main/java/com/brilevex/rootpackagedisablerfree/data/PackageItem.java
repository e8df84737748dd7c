/*
 * Mutable record for one package component; callers read and write its public fields directly,
 * with no checks.
 */
package com.brilevex.rootpackagedisablerfree.data;

/**
 * A component (service) of a package. selected and isRunning both mean the component is running.
 */
public class PackageItem {

    public String packageName;
    public String className;
    public String name;
    public String label;
    public boolean disabled;
    public boolean selected;
    public boolean isRunning;
}
