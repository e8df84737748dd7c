/*
 * Shows the help screen with a banner ad, a fixed version label, a button that opens the developer
 * page and an OK button. Leaving by OK or by back writes false to the "help_activity_flag"
 * preference before the screen closes.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;
import com.brilevex.rootpackagedisablerfree.util.AdBannerHelper;
import com.brilevex.rootpackagedisablerfree.util.AppUtils;

public class HelpActivity extends BaseActivity {

    private AppPrefs prefs;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        // Kept in a field because both the OK handler and onBackPressed write through it after
        // onCreate has returned.
        this.prefs = AppPrefs.getInstance(this);

        AdView adView = findViewById(R.id.adView);
        // Check Valid of object
        if(adView != null) {
            // The listener is attached only when the layout contains an ad view, so a layout
            // without one still loads.
            adView.setAdListener(new AdBannerHelper(this, adView));
        }

        TextView appVersionTv = this.findViewById(R.id.app_version_tv);
        // The label is a fixed string and is not read from the installed package, so it does not
        // follow the build's version on its own.
        appVersionTv.setText("1.1.9");

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Up navigation is turned off, so OK and back are the only ways out, and both clear the
        // flag.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        Button moreAppBt = this.findViewById(R.id.moreapp_bt);
        moreAppBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openDeveloperPage(HelpActivity.this);
            }
        });

        Button okieBt = this.findViewById(R.id.okie_bt);
        okieBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flag is written before finish, so if putBoolean throws, the screen
                    // stays open and the error is only logged.
                    prefs.putBoolean("help_activity_flag", false);
                    HelpActivity.this.finish();
                }catch (Exception e){
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears the same flag as the OK button, so each exit leaves it false. finish after super
        // is a second close request for the same screen.
        prefs.putBoolean("help_activity_flag", false);
        super.onBackPressed();
        this.finish();
    }
}
