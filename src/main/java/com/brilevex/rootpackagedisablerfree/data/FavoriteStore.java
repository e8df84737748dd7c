package com.brilevex.rootpackagedisablerfree.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favorite packages, stored in SharedPreferences as one comma-separated string that keeps the
 * order they were added in.
 */
public class FavoriteStore {

    private static final String PREFS_NAME = "favorite_prefs";
    private static final String KEY_FAVORITES = "favorite_packages";

    public boolean isFavorite(Context context, String packageName) {
        return getFavorites(context).contains(packageName);
    }

    /**
     * Appends the package unless it is already a favorite.
     */
    public void addFavorite(Context context, String packageName) {
        List<String> favorites = getFavorites(context);
        if (!favorites.contains(packageName)) {
            favorites.add(packageName);
            saveFavorites(context, favorites);
        }
    }

    public void removeFavorite(Context context, String packageName) {
        List<String> favorites = getFavorites(context);
        if (favorites.remove(packageName)) {
            saveFavorites(context, favorites);
        }
    }

    /**
     * @return the favorites in stored order; empty when there are none.
     */
    public List<String> getFavorites(Context context) {
        String stored = getPrefs(context).getString(KEY_FAVORITES, "");
        List<String> favorites = new ArrayList<>();
        if (!stored.isEmpty()) {
            favorites.addAll(Arrays.asList(stored.split(",")));
        }
        return favorites;
    }

    private void saveFavorites(Context context, List<String> favorites) {
        getPrefs(context).edit().putString(KEY_FAVORITES, TextUtils.join(",", favorites)).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
