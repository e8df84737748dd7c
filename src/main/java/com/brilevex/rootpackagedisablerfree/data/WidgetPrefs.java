/*
 * Stores per-widget settings in one private SharedPreferences file and builds each key by
 * appending the widget id to a fixed prefix, so widget 7's title lives under widget_title_7. The
 * package list is read, changed in memory and written back whole on every add or remove. Each
 * write uses apply, which saves in the background while later reads in the same process already
 * see the new value.
 */
package com.brilevex.rootpackagedisablerfree.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Per-widget settings: title, setup done, status and package list, each keyed by the widget id.
 * The package list is stored as one comma-separated string in its stored order.
 */
public class WidgetPrefs {

    private static final String PREFS_NAME = "widget_prefs";
    private static final String KEY_TITLE = "widget_title_";
    private static final String KEY_SETUP_DONE = "widget_setup_done_";
    private static final String KEY_STATUS = "widget_status_";
    private static final String KEY_PACKAGES = "widget_packages_";

    private final SharedPreferences prefs;

    private WidgetPrefs(Context context) {
        // The application context is used so that the stored preferences do not keep a calling
        // activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call wraps the same stored preferences, so instances never disagree.
     */
    public static WidgetPrefs getInstance(Context context) {
        return new WidgetPrefs(context);
    }

    /**
     * @return the title, or "" when none was stored.
     */
    public String getTitle(int widgetId) {
        return prefs.getString(KEY_TITLE + widgetId, "");
    }

    public void setTitle(int widgetId, String title) {
        prefs.edit().putString(KEY_TITLE + widgetId, title).apply();
    }

    public boolean isSetupDone(int widgetId) {
        return prefs.getBoolean(KEY_SETUP_DONE + widgetId, false);
    }

    public void setSetupDone(int widgetId, boolean done) {
        prefs.edit().putBoolean(KEY_SETUP_DONE + widgetId, done).apply();
    }

    public void setWidgetStatus(int widgetId, boolean status) {
        prefs.edit().putBoolean(KEY_STATUS + widgetId, status).apply();
    }

    /**
     * @return the stored packages in order, or null while no list was ever stored (or after
     * clearPackageList).
     */
    public ArrayList<String> getPackageList(int widgetId) {
        String stored = prefs.getString(KEY_PACKAGES + widgetId, null);
        if (stored == null) {
            return null;
        }
        ArrayList<String> packages = new ArrayList<>();
        // This check makes a stored empty string give an empty list; without it, split would give
        // one empty entry.
        if (!stored.isEmpty()) {
            // The Arrays.asList view is copied into a new ArrayList so callers can add and remove.
            // For example, a stored "a,b,c" gives [a, b, c], and a package name containing a comma
            // would become two entries.
            packages.addAll(Arrays.asList(stored.split(",")));
        }
        return packages;
    }

    /**
     * Appends the package; the caller checks containsPackage first to avoid duplicates.
     */
    public void addPackage(int widgetId, String packageName) {
        ArrayList<String> packages = getPackageList(widgetId);
        if (packages == null) {
            packages = new ArrayList<>();
        }
        packages.add(packageName);
        savePackageList(widgetId, packages);
    }

    public void removePackage(int widgetId, String packageName) {
        ArrayList<String> packages = getPackageList(widgetId);
        // remove drops only the first match, and the list is written back only when something was
        // actually removed.
        if (packages != null && packages.remove(packageName)) {
            savePackageList(widgetId, packages);
        }
    }

    public boolean containsPackage(int widgetId, String packageName) {
        ArrayList<String> packages = getPackageList(widgetId);
        return packages != null && packages.contains(packageName);
    }

    public void clearPackageList(int widgetId) {
        // Removing the key, rather than storing an empty list, makes getPackageList return null
        // again.
        prefs.edit().remove(KEY_PACKAGES + widgetId).apply();
    }

    private void savePackageList(int widgetId, ArrayList<String> packages) {
        // An empty list is saved as "", which reads back as an empty list rather than null.
        prefs.edit().putString(KEY_PACKAGES + widgetId, TextUtils.join(",", packages)).apply();
    }
}
