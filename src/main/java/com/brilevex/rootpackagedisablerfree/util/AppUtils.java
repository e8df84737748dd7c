/*
 * Static helpers for root detection, opening the developer's store page with a web fallback,
 * reading the theme choice, loading an app icon and creating an interstitial ad. Each call stands
 * alone. The only exception is detectRootState, which writes PackageToggler.rootStatus for other
 * code to read.
 */
package com.brilevex.rootpackagedisablerfree.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.InterstitialAd;
import com.root.check.RootChecker;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;

/**
 * Small helpers shared by the screens, receivers and adapters.
 */
public final class AppUtils {

    /**
     * This URI is tried first; the web URI below is used only when no activity handles the market
     * scheme.
     */
    private static final String DEVELOPER_MARKET_URI = "market://search?q=pub:Brilevex";
    private static final String DEVELOPER_WEB_URI = "https://play.google.com/store/search?q=pub:Brilevex";

    private AppUtils() {
    }

    /**
     * Sets PackageToggler.rootStatus: 1 when root is available, else 0.
     */
    public static void detectRootState(Context context) {
        // The root check runs on the calling thread every time, and its result replaces any
        // earlier value.
        PackageToggler.rootStatus = RootChecker.isRootAvailable() ? 1 : 0;
    }

    /**
     * Opens the developer's page in the store app, or in the browser when no store app handles it.
     */
    public static void openDeveloperPage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_MARKET_URI)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_WEB_URI)));
        }
    }

    /**
     * @return the stored theme selection, 0 when none was stored.
     */
    public static int getThemeSelection(Context context) {
        return AppPrefs.getInstance(context).getInt("theme_selection", 0);
    }

    /**
     * @return the package's icon, or null when it cannot be loaded.
     */
    public static Drawable getAppIcon(PackageManager packageManager, String pkg) {
        try {
            // NameNotFoundException means the package is not installed; any other exception still
            // reaches the caller.
            return packageManager.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Creates an interstitial ad and starts loading it. The slot index picks no particular ad
     * unit here.
     */
    public static InterstitialAd loadInterstitialAd(Context context, int slot) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        // The ad is returned while its request is still in progress, so it is not ready to show as
        // soon as this method returns.
        interstitialAd.loadAd();
        return interstitialAd;
    }
}
