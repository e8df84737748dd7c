package com.brilevex.rootpackagedisablerfree.configs;

import android.app.Application;

/**
 * The application. Nothing in the app buys premium, so isPremium() stays false.
 */
public class MyApplication extends Application {

    private boolean premium = false;

    public boolean isPremium() {
        return premium;
    }
}
