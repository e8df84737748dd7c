/*
 * Lists the services of the app chosen in MainActivity, working on the static
 * MainActivity.currentServices list that both screens share. A search box filters that list.
 * Tapping a row opens a detail dialog that enables or disables that one component, and a master
 * switch enables or disables all of them in a background task that reloads the shared list when
 * done. Every change is allowed only when PackageToggler.rootStatus is 1, and components are
 * addressed as "package/class" strings. For non-premium users, back may show a loaded interstitial
 * ad.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.adapter.ServiceListAdapter;
import com.brilevex.rootpackagedisablerfree.configs.MyApplication;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;
import com.brilevex.rootpackagedisablerfree.data.PackageItem;
import com.brilevex.rootpackagedisablerfree.util.AdBannerHelper;
import com.brilevex.rootpackagedisablerfree.util.AppUtils;
import com.brilevex.rootpackagedisablerfree.util.PackageUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ServicesListActivity extends BaseActivity {

    /**
     * The list currently shown, either the shared list or a filtered copy. Row clicks index into
     * it, so it must always be the same list the adapter holds.
     */
    private ArrayList<PackageItem> services;
    private ListView servicesListView;
    private ServiceListAdapter adapter;
    private AlertDialog dialog;
    private AppPrefs prefs;
    private SearchView.OnQueryTextListener queryListener;
    /**
     * Checked means no service is disabled, and changing it toggles every service at once.
     */
    private Switch allServicesSwitch;

    /**
     * Loaded in onCreate and shown on back only for non-premium users.
     */
    private InterstitialAd interstitialAd;
    private MyApplication app;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps an open detail dialog from outliving the destroyed activity's
        // window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Stays null until the options menu is created, and also if the menu item has no action view.
     */
    private SearchView searchView = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_widget, menu);

        MenuItem searchItem =  menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) this.getSystemService(Activity.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            // Links the search box to the searchable settings declared for this activity.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            queryListener= new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true consumes submit, since filtering already happens on every
                    // text change.
                    return true;
                }

                // Case-insensitive substring match on package or class name. Matches are capped at
                // 31, because the loop stops once matchCount exceeds 30. An empty query restores the
                // full list.
                @Override
                public boolean onQueryTextChange(String newText) {
                    String lowText = newText.toLowerCase();

                    if(lowText.length() > 0) {
                        ArrayList<PackageItem> filteredPackages = new ArrayList<>();
                        if (MainActivity.currentServices != null) {
                            int matchCount = 0;
                            for (PackageItem item : MainActivity.currentServices) {
                                if (matchCount > 30) {
                                    break;
                                }
                                if (item != null) {
                                    try {
                                        String pkgName = item.packageName.toLowerCase();
                                        String className = item.className.toLowerCase();
                                        if (pkgName.contains(lowText) || className.contains(lowText)) {
                                            filteredPackages.add(item);
                                            matchCount++;
                                        }
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The filtered copy becomes services, so a row click after a search
                        // resolves against the filtered positions.
                        services = filteredPackages;
                        adapter.setServices(services);
                    }else{
                        // An empty query points back to the shared list itself, not a copy.
                        services = MainActivity.currentServices;
                        adapter.setServices(services);
                    }

                    return true;
                }
            };

            searchView.setOnQueryTextListener(queryListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_list);

        // Without the shared list there is nothing to show, and the return keeps the code below
        // from reading the null list.
        if(MainActivity.currentServices == null){
            this.finish();
            return;
        }
        setTitle(MainActivity.currentAppName + " Service");
        this.prefs = AppPrefs.getInstance(this);
        app = (MyApplication) getApplication();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        AdView adView = findViewById(R.id.adView);
        // Check Valid of object
        if(adView != null) {
            adView.setAdListener(new AdBannerHelper(this, adView));
        }

        // load interstitial ad
        interstitialAd = AppUtils.loadInterstitialAd(this, 0);

        allServicesSwitch = findViewById(R.id.service_all_sw);
        // One disabled service is enough to leave the switch off. An empty list leaves it on.
        boolean hasDisabledServices = false;
        for(PackageItem service: MainActivity.currentServices){
           if(service.disabled == true){
               hasDisabledServices = true;
               break;
           }
        }
        allServicesSwitch.setChecked(!hasDisabledServices);
        allServicesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(PackageToggler.rootStatus != 1){
                    // Not rooted
                    Toast.makeText(ServicesListActivity.this, getString(R.string.warning_require_root_permission), Toast.LENGTH_LONG).show();
                    // Flips the switch back to its previous position, so it does not show a change
                    // that never happened.
                    allServicesSwitch.setChecked(!isChecked);
                }else {
                    // A new task runs for each change. Checked enables every disabled service, and
                    // unchecked disables every enabled one.
                    new ServiceToggleTask(isChecked).execute();
                }
            }
        });

        servicesListView = findViewById(R.id.services_listview);
        services = MainActivity.currentServices;
        // At first the adapter and services hold the same shared list object.
        adapter = new ServiceListAdapter(this, R.layout.row_detail_package_widget, services);
        servicesListView.setAdapter(adapter);

        servicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (services != null) {
                        // Position i indexes services, which matches what the adapter shows after
                        // any filtering.
                        PackageItem item = services.get(i);
                        if (item != null) {
                            showServiceDialog(item);
                        }
                    }
                }catch (Exception e){
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    public void showServiceDialog(final PackageItem item){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_detail_service, null);
        try {
            if (item.name != null) {
                TextView title = layout.findViewById(R.id.dt_service_name);
                title.setText("" + item.name);
            }
            // The state shown comes from the package manager at the moment the dialog opens, not
            // from item.disabled.
            boolean isEnabled = PackageUtils.isComponentEnabled(this, item.packageName, item.className);
            if (!isEnabled) {
                TextView stateView = layout.findViewById(R.id.dt_service_state);
                stateView.setText("disabled");
            } else {
                TextView stateView = layout.findViewById(R.id.dt_service_state);
                stateView.setText("enabled");
            }

            // The "running" row shows the item's selected flag.
            if (item.selected) {
                TextView runningView = layout.findViewById(R.id.dt_service_running);
                runningView.setText("Yes");
            } else {
                TextView runningView = layout.findViewById(R.id.dt_service_running);
                runningView.setText("No");
            }

            if (item.className != null) {
                TextView classNameView = layout.findViewById(R.id.dt_class_name);
                classNameView.setText("" + item.className);
            }

            if (item.packageName != null) {
                TextView packageNameView = layout.findViewById(R.id.dt_package_name);
                packageNameView.setText("" + item.packageName);
            }
        }catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        builder.setView(layout);
        builder.setCancelable(true);

        // The state is read again to pick the button. An enabled component gets Disable, and any
        // other gets Enable.
        if(PackageUtils.isComponentEnabled(this, item.packageName, item.className)){
            builder.setPositiveButton(R.string.disable_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(PackageToggler.rootStatus != 1){
                        // Not rooted
                        Toast.makeText(ServicesListActivity.this, getString(R.string.warning_require_root_permission), Toast.LENGTH_LONG).show();
                    }else {
                        // The component is addressed as "package/class", the same form the bulk
                        // task uses.
                        PackageToggler.disable(ServicesListActivity.this, item.packageName + "/" + item.className);
                        // The item's flag is read again, so the bulk toggle sees the new state.
                        // Rows redraw without reloading the service list.
                        item.disabled = !PackageUtils.isComponentEnabled(ServicesListActivity.this, item.packageName, item.className);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }else{
            builder.setPositiveButton(R.string.enable_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(PackageToggler.rootStatus != 1){
                        // Not rooted
                        Toast.makeText(ServicesListActivity.this, getString(R.string.warning_require_root_permission), Toast.LENGTH_LONG).show();
                    }else {
                        PackageToggler.enable(ServicesListActivity.this, item.packageName + "/" + item.className);
                        // Same re-read and redraw as the disable branch, so the bulk switch task
                        // sees the new flag.
                        item.disabled = !PackageUtils.isComponentEnabled(ServicesListActivity.this, item.packageName, item.className);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        builder.setNegativeButton("Google It", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the item's name goes into the search term. For a service named "Sync", the
                // query is "What is Sync service Android".
                searchOnGoogle(item.name, item.className);
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    public void searchOnGoogle(String title, String className){
        String searchTerm = "What is " + title + " service Android";
        try {
            // When no app handles web search, startActivity throws and the URL fallback below
            // runs.
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, searchTerm);
            startActivity(intent);

        }catch (Exception e){
            try {
                String url = "https://www.google.com/?gws_rd=ssl#q=" + URLEncoder.encode(searchTerm, "utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }catch (Exception e2){
                e2.printStackTrace();
                // Shown only when both the search intent and the browser URL fail to start.
                Toast.makeText(this, "Enable package [com.google.android.googlequicksearchbox] before using Google Search function!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the bulk toggle off the UI thread. onPreExecute shows a spinner, doInBackground toggles
     * every matching service, and onPostExecute hides the spinner and reloads the list.
     */
    private class ServiceToggleTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = null;
        /**
         * True enables all disabled services, and false disables all enabled ones.
         */
        private boolean enable;

        private ServiceToggleTask(boolean enable){
            this.enable = enable;
        }

        private void dismissProgress(){
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        private void showProgress(){
            try {
                // The dialog is built once per task and reused if showProgress is called again.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ServicesListActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.all_app_progress_wait));
                    progressDialog.setIndeterminate(true);
                    // Not cancelable, so the list cannot be touched until the task finishes.
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // Uses the disabled flags as last loaded, without checking each component again.
                // An exception ends the loop and leaves the remaining items untouched.
                if(!enable){
                    //disable
                    for(PackageItem item: MainActivity.currentServices){
                        if(item.disabled == false){
                            PackageToggler.disable(ServicesListActivity.this, item.packageName + "/" + item.className);
                        }
                    }
                }else{
                    // Enable all services
                    for(PackageItem item: MainActivity.currentServices){
                        if(item.disabled == true){
                            PackageToggler.enable(ServicesListActivity.this, item.packageName + "/" + item.className);
                        }
                    }
                }
            }catch (Exception e){
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns, whether or not the loop threw.
         */
        protected void onPostExecute(final Void result) {
            finishToggle(result);
        }

        protected void finishToggle(Void result) {
            dismissProgress();
            // Reloading makes the rows and flags show the states the task produced.
            refreshServices();
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

    }

    /**
     * Replaces the shared static list with a fresh load for MainActivity.currentPackageName, and
     * shows it, so that click positions index into it. This is skipped while the adapter is null.
     */
    public void refreshServices(){
        if(adapter != null){
            // Replaces the shared static list, so MainActivity reads the reloaded list from then
            // on. An active search filter is dropped because the full list is shown.
            MainActivity.currentServices = MainActivity.loadServices(this, MainActivity.currentPackageName);
            services = MainActivity.currentServices;
            adapter.setServices(MainActivity.currentServices);
        }
    }

    @Override
    public void onBackPressed() {

        // if app premium version, we don't show back press ads
        if(app.isPremium()){
            // Premium users never see the ad and leave normally.
            super.onBackPressed();
        }else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // While the ad is shown this press does not close the screen. The ad is shown only
                // once it has finished loading.
                interstitialAd.show();
            }else {
                super.onBackPressed();
            }
        }
    }
}
