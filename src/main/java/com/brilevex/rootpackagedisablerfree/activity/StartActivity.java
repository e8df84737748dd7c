package com.brilevex.rootpackagedisablerfree.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;
import com.brilevex.rootpackagedisablerfree.util.AppUtils;
import com.brilevex.rootpackagedisablerfree.util.DeviceAdminUtils;

import java.util.ArrayList;

/**
 * Launcher entry. Detects root, opens MainActivity, puts the help screen on top on first run and
 * the root help screen on top when packages can be toggled neither by root nor as owner.
 */
public class StartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.detectRootState(this);

        ArrayList<Intent> intents = new ArrayList<>();
        intents.add(new Intent(this, MainActivity.class));
        if (AppPrefs.getInstance(this).getBoolean("help_activity_flag", true)) {
            intents.add(new Intent(this, HelpActivity.class));
        }
        if (PackageToggler.rootStatus != 1 && !DeviceAdminUtils.isDeviceOrProfileOwner(this)) {
            intents.add(new Intent(this, RootActivity.class));
        }
        startActivities(intents.toArray(new Intent[0]));
        finish();
    }
}
