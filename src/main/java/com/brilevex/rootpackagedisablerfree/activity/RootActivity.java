/*
 * Shows a rooting help screen with a toolbar, a banner ad and a button that searches the web for
 * "How to root" followed by the device name. The name comes from the build's manufacturer and
 * model fields. The search first uses a web-search intent, then falls back to opening a search
 * URL, and shows a toast if both fail.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.util.AdBannerHelper;

import java.net.URLEncoder;

public class RootActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_root);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        AdView adView = findViewById(R.id.adView);
        // Check Valid of object
        if (adView != null) {
            adView.setAdListener(new AdBannerHelper(this, adView));
        }

        Button searchGBt = this.findViewById(R.id.search_how_to_root_bt);
        searchGBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String deviceName = getDeviceName();
                    // An empty name skips the search, and any exception while building the name or
                    // searching is logged and goes no further.
                    if (deviceName != null && deviceName.length() > 0) {
                        searchHowToRoot(deviceName);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // If the model already starts with the manufacturer, only the model is used. Manufacturer
        // "maker" with model "maker M1" gives "maker M1", and model "M1" gives "Maker M1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character is changed. The rest of the string is left as it is, so "mAKER"
        // becomes "MAKER".
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public void searchHowToRoot(String deviceName) {
        String searchTerm = "How to root " + deviceName;
        try {
            // startActivity throws when no app handles web search, and that exception sends
            // control to the URL fallback.
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, searchTerm);
            startActivity(intent);

        } catch (Exception e) {
            try {
                // The term is URL-encoded as UTF-8, so "How to root Maker M1" becomes
                // "How+to+root+Maker+M1" in the query.
                String url = "https://www.google.com/?gws_rd=ssl#q=" + URLEncoder.encode(searchTerm, "utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            } catch (Exception e2) {
                e2.printStackTrace();
                // Reached only when neither the search intent nor the browser URL can be started.
                Toast.makeText(this, "Not support!", Toast.LENGTH_LONG).show();
            }
        }
    }

}
