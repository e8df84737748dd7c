/*
 * Configuration screen for a home-screen widget. It reads the widget id from the launching intent,
 * loads installed applications in a background task, sorts them into installed, bloatware, system
 * and search lists, and shows those lists in four tabs. The lists and tab fragments are static
 * fields, so other classes can reach them without a reference to the activity; they are filled
 * only after LoadPackagesTask has run. Typing in the action-bar search fills searchResults and
 * switches to the search tab. Confirming the name dialog stores the title, wires the widget's
 * buttons to MyWidgetService through updateWidgetName, marks setup done and returns RESULT_OK. A
 * double back press instead marks setup not done and exits.
 */
package com.brilevex.rootpackagedisablerfree.widget;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.activity.BaseActivity;
import com.brilevex.rootpackagedisablerfree.widgetlist.BloatwareListFragment;
import com.brilevex.rootpackagedisablerfree.widgetlist.InstalledListFragment;
import com.brilevex.rootpackagedisablerfree.widgetlist.SearchListFragment;
import com.brilevex.rootpackagedisablerfree.widgetlist.SystemListFragment;
import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.data.PackageDetail;
import com.brilevex.rootpackagedisablerfree.data.ProcessFilter;
import com.brilevex.rootpackagedisablerfree.data.DefaultDescriptions;
import com.brilevex.rootpackagedisablerfree.data.WidgetPrefs;
import com.brilevex.rootpackagedisablerfree.data.PackageDescriptions;
import com.brilevex.rootpackagedisablerfree.data.PackageEnabledChecker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyWidgetConfigureActivity extends BaseActivity {

    /**
     * Static, so it is shared across the process. It holds the id of the widget being configured,
     * read from the launch extra in onCreate and used by every dialog and update below.
     */
    public static int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment. The same index
     * therefore selects a matching pair in getItem and getPageTitle, and tab positions follow the
     * order of the addFragment calls.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager a_oFragmentManager) {
            super(a_oFragmentManager);
        }

        @Override
        public Fragment getItem(int a_iPosition) {
            return fragments.get(a_iPosition);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment a_oFragment, String a_oTitle) {
            fragments.add(a_oFragment);
            titles.add(a_oTitle);
        }

        @Override
        public CharSequence getPageTitle(int a_iPosition) {
            return titles.get(a_iPosition);
        }
    }

    /**
     * Public and set in onCreate before LoadPackagesTask starts, because buildPackageList uses it
     * on the background thread to load labels.
     */
    public PackageManager packageManager;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AlertDialog alertDialog;
    private WidgetPrefs widgetStore;
    /**
     * Set by a first back press and cleared by a delayed task 2000 ms later. A second press while
     * it is set closes the screen.
     */
    private boolean backPressedOnce;
    /**
     * Position of the current tab, updated by the tab listener. The search listener compares it
     * with 3, the search tab's position from setupPager.
     */
    private int selectedTab;
    private SearchView searchView = null;
    /**
     * Kept in a field so onOptionsItemSelected can reattach the same listener.
     */
    private SearchView.OnQueryTextListener queryListener;

    /**
     * Assigned in setupPager and read statically by refreshFragment. Each stays null until the
     * pager has been set up.
     */
    public static BloatwareListFragment bloatwareFragment;
    public static InstalledListFragment installedFragment;
    public static SystemListFragment systemFragment;
    public static SearchListFragment searchFragment;

    /**
     * Built by LoadPackagesTask off the main thread. allPackages is the full sorted list, and the
     * next three are subsets of it that keep its order. searchResults is replaced on each
     * non-empty query.
     */
    public static List<AppItem> allPackages;
    public static List<AppItem> bloatwarePackages;
    public static List<AppItem> systemPackages;
    public static List<AppItem> userPackages;
    public static List<AppItem> searchResults;

    @Override
    public void onCreate(Bundle a_oSavedInstanceState) {
        super.onCreate(a_oSavedInstanceState);

        // RESULT_CANCELED is set first, so any way of ending other than the OK button leaves it in
        // place and the host drops the newly placed widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_config_widget);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            // The store and all views are set up only on the valid-id branch. Everything that uses
            // them relies on onCreate having reached this point.
            widgetStore = WidgetPrefs.getInstance(this);
            Button oButton = findViewById(R.id.ok_bt);
            oButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder oBuilder = new AlertDialog.Builder(MyWidgetConfigureActivity.this);
                        oBuilder.setTitle(getString(R.string.setup_widget_name_title));
                        LayoutInflater oInflater = getLayoutInflater();
                        final View dialogLayout = oInflater.inflate(R.layout.dialog_widget_addname, null);

                        final EditText widgetNameTV = dialogLayout.findViewById(R.id.widgetNameTV);
                        // Prefills the field with the title already stored for this widget, so
                        // running setup again edits the old name.
                        widgetNameTV.setText(widgetStore.getTitle(widgetId));

                        oBuilder.setView(dialogLayout);
                        oBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // Trimming means a name of only spaces is stored as an empty
                                    // string.
                                    String oNewName = widgetNameTV.getText().toString().trim();
                                    updateWidgetName(MyWidgetConfigureActivity.this, oNewName);
                                    // Order matters here: the title is stored and the widget views
                                    // updated before the setup flag and the OK result are set, and
                                    // finish comes last so that result is what the host receives.
                                    widgetStore.setSetupDone(widgetId, true);
                                    // The host keeps a newly placed widget only on RESULT_OK.
                                    setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

                                    Toast.makeText(MyWidgetConfigureActivity.this, "Create Widget successful!", Toast.LENGTH_LONG).show();
                                    finish();
                                } catch (Exception oError) {
                                    oError.printStackTrace();
                                }
                            }
                        });
                        oBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog. The activity stays open with
                                // RESULT_CANCELED still set.
                                dialog.cancel();
                            }
                        });
                        alertDialog = oBuilder.create();
                        alertDialog.show();
                    } catch (Exception oError) {
                        oError.printStackTrace();
                    }
                }
            });

            packageManager = getPackageManager();
            // Setting the app toolbar
            toolbar = findViewById(R.id.toolbar_widget);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            viewPager = findViewById(R.id.viewpager_widget);

            tabLayout = findViewById(R.id.tabs_widget);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tracks the selection so the search listener selects tab 3 only when another
                    // tab is showing.
                    selectedTab = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Loading starts last, after viewPager and tabLayout have been found, because
            // onLoadFinished uses both of them.
            new LoadPackagesTask().execute();
        }
    }

    /**
     * Stores the full title, then builds fresh RemoteViews holding the shortened name plus click
     * intents for the enable, disable, layer and name views. Each intent targets MyWidgetService
     * with button modes 1 to 4. The views are pushed to the host only when widgetId is among the
     * ids the host reports for MyWidgetProvider; otherwise only the title is saved.
     */
    public void updateWidgetName(Context a_oContext, String a_oNewName) {
        try {
            RemoteViews widgetView = new RemoteViews(a_oContext.getPackageName(), R.layout.widget_layout);
            widgetStore.setTitle(widgetId, a_oNewName);

            String strNewWidgetTitle = a_oNewName;
            // Names longer than 12 characters are cut to their first 12 plus an ellipsis. For
            // example, "Morning Bloatware" (17 characters) is shown as "Morning Bloa...", while
            // the stored title stays whole.
            if (strNewWidgetTitle.length() > 12) {
                strNewWidgetTitle = strNewWidgetTitle.substring(0, 12) + "...";
            }
            widgetView.setTextViewText(R.id.widgetName_tv, strNewWidgetTitle);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(a_oContext);


            // Get all ids
            ComponentName thisWidget = new ComponentName(a_oContext, MyWidgetProvider.class);
            // Lists every placed instance of this provider. The loop acts only on the instance
            // being configured.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int iAppWidgetId : allWidgetIds) {
                if (iAppWidgetId == widgetId) {
                    // Create an Intent to launch WidgetService
                    Intent enableIntent = new Intent(a_oContext, MyWidgetService.class);
                    // An action of the widget id and a timestamp makes this intent differ from
                    // earlier ones with the same request code, as in MyWidgetProvider.
                    // FLAG_CANCEL_CURRENT then does not cancel another widget's pending intent.
                    enableIntent.setAction(widgetId + "_" + System.currentTimeMillis());
                    enableIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    enableIntent.putExtra("widget_button_mode", 1);
                    // Request code 1 matches button mode 1. Codes 2 to 4 below do the same for
                    // their buttons.
                    PendingIntent enablePendingIntent = PendingIntent.getService(a_oContext, 1, enableIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    widgetView.setOnClickPendingIntent(R.id.widget_enable_iv, enablePendingIntent);


                    Intent disableIntent = new Intent(a_oContext, MyWidgetService.class);
                    // These back-to-back intents can get the same millisecond in their action.
                    // Their different request codes still keep the four pending intents apart.
                    disableIntent.setAction(widgetId + "_" + System.currentTimeMillis());
                    disableIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    disableIntent.putExtra("widget_button_mode", 2);
                    PendingIntent disablePendingIntent = PendingIntent.getService(a_oContext, 2, disableIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    widgetView.setOnClickPendingIntent(R.id.widget_disable_iv, disablePendingIntent);



                    Intent layerIntent = new Intent(a_oContext, MyWidgetService.class);
                    layerIntent.setAction(widgetId + "_" + System.currentTimeMillis());
                    layerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    layerIntent.putExtra("widget_button_mode", 3);
                    PendingIntent layerPendingIntent = PendingIntent.getService(a_oContext, 3, layerIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    widgetView.setOnClickPendingIntent(R.id.widget_layer, layerPendingIntent);

                    Intent setupIntent = new Intent(a_oContext, MyWidgetService.class);
                    setupIntent.setAction(widgetId + "_" + System.currentTimeMillis());
                    setupIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    setupIntent.putExtra("widget_button_mode", 4);
                    PendingIntent setupPendingIntent = PendingIntent.getService(a_oContext, 4, setupIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    widgetView.setOnClickPendingIntent(R.id.widgetName_tv, setupPendingIntent);

                    // updateAppWidget replaces the widget's whole view set with this RemoteViews
                    // object, so the title and all four click targets must be set on it every
                    // time.
                    appWidgetManager.updateAppWidget(iAppWidgetId, widgetView);
                }
            }
        } catch (Exception oError) {
            oError.printStackTrace();
        }
    }

    /**
     * Turns ApplicationInfo entries into AppItems, dropping any whose process name ProcessFilter
     * marks. It then sorts the items by label, ignoring case. An entry whose label fails to load
     * is skipped on its own. If sorting fails, the list stays in package manager order.
     */
    private List<AppItem> buildPackageList(List<ApplicationInfo> a_arrSrc) {
        List<AppItem> arrPackageList = new ArrayList<>();
        for (ApplicationInfo appInfo : a_arrSrc) {
            try {
                if (!ProcessFilter.isFiltered(appInfo.processName)) {
                    AppItem oItem = new AppItem();
                    oItem.setPackageName(appInfo.packageName);

                    oItem.setLabel(appInfo.loadLabel(packageManager).toString());
                    oItem.setAppInfo(appInfo);
                    oItem.setFlags(appInfo.flags);
                    arrPackageList.add(oItem);
                }
            } catch (Exception oError) {
                oError.printStackTrace();
            }
        }

        //SORT BY LABEL, IGNORING CASE
        try {
            Collections.sort(arrPackageList, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem o1, AppItem o2) {
                    return compareNames(o1, o2);
                }

                public int compareNames(AppItem a, AppItem b) {
                    // Both labels are lowercased with the default locale. For example, "camera"
                    // sorts before "Chrome" because "ca" comes before "ch".
                    return a.getLabel().toLowerCase().compareTo(b.getLabel().toLowerCase());
                }
            });
        } catch (Exception oError) {
            oError.printStackTrace();
        }

        return arrPackageList;
    }

    /**
     * Keeps the items whose package name PackageEnabledChecker reports as bloatware, in input
     * order so the list stays sorted. Null items are skipped. The system flag is not checked here.
     */
    private List<AppItem> filterBloatware(List<AppItem> a_arrSrc) {
        List<AppItem> arrBloatwarePackages = null;
        try {
            arrBloatwarePackages = new ArrayList<>();

            for (AppItem oItem : a_arrSrc) {
                if (oItem != null && PackageEnabledChecker.isBloatware(oItem.getPackageName())) {
                    arrBloatwarePackages.add(oItem);
                }
            }
        } catch (Exception oError) {
            oError.printStackTrace();
        }

        return arrBloatwarePackages;
    }

    /**
     * Keeps items without FLAG_SYSTEM (bit 0x1). For example, flags 0x81 include that bit, so such
     * an item is system and is left out. Bloatware is not excluded, so user-installed bloatware
     * appears in both this list and the bloatware list.
     */
    private List<AppItem> filterUserPackages(List<AppItem> a_arrSrc) {
        List<AppItem> arrUserPackages = null;
        try {
            arrUserPackages = new ArrayList<>();
            for (AppItem oItem : a_arrSrc) {
                if (oItem != null && (oItem.getFlags() & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    arrUserPackages.add(oItem);
                }
            }
        } catch (Exception oError) {
            oError.printStackTrace();
        }

        return arrUserPackages;
    }

    /**
     * Keeps FLAG_SYSTEM items that are not bloatware. As a result, the system and bloatware tabs
     * never show the same package.
     */
    private List<AppItem> filterSystemPackages(List<AppItem> a_arrSrc) {
        List<AppItem> arrSystemPackages = null;

        try {
            arrSystemPackages = new ArrayList<>();
            for (AppItem oItem : a_arrSrc) {
                if (oItem != null && ((oItem.getFlags() & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                        && !PackageEnabledChecker.isBloatware(oItem.getPackageName())) {
                    arrSystemPackages.add(oItem);
                }
            }
        } catch (Exception oError) {
            oError.printStackTrace();
        }

        return arrSystemPackages;
    }

    /**
     * Tab positions follow the add order: 0 installed, 1 bloatware, 2 system, 3 search.
     * refreshFragment and the search listener use these same numbers. The new fragments are also
     * stored in the static fields.
     */
    private void setupPager(ViewPager a_oViewPager) {

        TabPagerAdapter oAdapter = new TabPagerAdapter(getSupportFragmentManager());

        installedFragment = new InstalledListFragment();
        oAdapter.addFragment(installedFragment, "Installed");

        bloatwareFragment = new BloatwareListFragment();
        oAdapter.addFragment(bloatwareFragment, "Bloatware");

        systemFragment = new SystemListFragment();
        oAdapter.addFragment(systemFragment, "System");

        searchFragment = new SearchListFragment();
        oAdapter.addFragment(searchFragment, "Search");

        a_oViewPager.setAdapter(oAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing, so it does not outlive the activity's window.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Fills the detail layout from a PackageDetail, skipping the icon, name and package views
     * whose values are null. It picks the description text, wires the search button, and shows the
     * result in alertDialog, replacing the field's reference to any earlier dialog.
     */
    public void showPackageDetail(final PackageDetail a_oItem, final int a_iTab) {
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);

        LayoutInflater oInflater = getLayoutInflater();

        final View dialogLayout = oInflater.inflate(R.layout.dialog_detail_package_widget, null);
        try {
            if (a_oItem.getIcon() != null) {
                ImageView oAppIcon = dialogLayout.findViewById(R.id.dt_app_icon);
                oAppIcon.setImageBitmap(a_oItem.getIcon());
            }

            if (a_oItem.getAppName() != null) {
                TextView oAppName = dialogLayout.findViewById(R.id.dt_app_name);
                oAppName.setText(a_oItem.getAppName());
            }

            if (a_oItem.getPackageName() != null) {
                TextView oPackageName = dialogLayout.findViewById(R.id.dt_package_name);
                oPackageName.setText(a_oItem.getPackageName());
            }

            // The description falls back in order: the item's own non-empty text, then the system
            // warning for type 3, then this default sentence.
            String strDescription = "This package is safe to disable";
            String strItemDescription = a_oItem.getDescription();
            if (strItemDescription != null && !strItemDescription.isEmpty()) {
                strDescription = strItemDescription;
            } else {
                // Type 3 marks a system package
                if (a_oItem.getType() == 3) {
                    strDescription = "This is System package, be careful to disable this package";
                }
            }

            TextView oPackageDescription = dialogLayout.findViewById(R.id.dt_package_description);
            oPackageDescription.setText(strDescription);

            Button googleItButton = dialogLayout.findViewById(R.id.google_it_bt);
            googleItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the name and package from the detail at click time and passes both to
                    // searchGoogle to build the query.
                    searchGoogle(a_oItem.getAppName(), a_oItem.getPackageName());
                }
            });


        } catch (Exception oError) {
            oError.printStackTrace();
        }

        oBuilder.setView(dialogLayout);
        oBuilder.setTitle("Detail");
        oBuilder.setCancelable(true);
        oBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Dismisses through the field, which by this point refers to this dialog because
                // it is assigned right after create.
                alertDialog.dismiss();
            }

        });

        alertDialog = oBuilder.create();
        alertDialog.show();
    }

    /**
     * Does a linear, case-insensitive search of allPackages by package name and returns null when
     * nothing matches. Otherwise it returns a PackageDetail with the label, icon and description,
     * typed 3 if the name is also in systemPackages. It relies on LoadPackagesTask having built
     * both lists.
     */
    public PackageDetail findPackage(String a_strPackageName) {
        PackageDetail oDetail = null;
        AppItem oItem = null;

        for (int i = 0; i < allPackages.size(); i++) {
            if (allPackages.get(i).getPackageName().equalsIgnoreCase(a_strPackageName)) {
                oItem = allPackages.get(i);
                break;
            }
        }

        if (oItem != null) {
            oDetail = new PackageDetail();
            try {
                oDetail.setAppName(oItem.getLabel());
                oDetail.setPackageName(a_strPackageName);
                oDetail.setIcon(oItem.getIcon());

                // A non-null description from PackageDescriptions overrides the
                // DefaultDescriptions one. If both are null, showPackageDetail falls back to its
                // own text.
                String strDescription = DefaultDescriptions.getDescription(a_strPackageName);

                String strCustomDescription = PackageDescriptions.getDescription(a_strPackageName);

                if (strCustomDescription != null) {
                    strDescription = strCustomDescription;
                }


                oDetail.setDescription(strDescription);

                // Bloatware is excluded from systemPackages, so a system package that is also
                // bloatware keeps the default type and gets no system warning in the dialog.
                for (int i = 0; i < systemPackages.size(); i++) {
                    if (systemPackages.get(i).getPackageName().equalsIgnoreCase(a_strPackageName)) {
                        oDetail.setType(3);
                        break;
                    }
                }

            } catch (Exception oError) {
                oError.printStackTrace();
            }
        }

        return oDetail;
    }

    /**
     * Shows a progress dialog on the UI thread and builds the static lists in doInBackground. Back
     * on the UI thread it sets up the pager and tabs, then removes the dialog.
     */
    private class LoadPackagesTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadPackages(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected Void loadPackages(Void... params) {

            try {
                // GET_META_DATA also fills each app's meta-data bundle in the returned entries.
                List<ApplicationInfo> arrAvailableApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                // allPackages has to be built first, because all three filters read it. If
                // getInstalledApplications throws, none of the lists are assigned.
                allPackages = buildPackageList(arrAvailableApps);
                bloatwarePackages = filterBloatware(allPackages);
                systemPackages = filterSystemPackages(allPackages);
                userPackages = filterUserPackages(allPackages);
                // searchResults starts as an empty list, so the search tab has something to show
                // before any query.
                searchResults = new ArrayList<>();
            } catch (Exception oError) {
                oError.printStackTrace();
            }

            return null;
        }

        protected void onLoadFinished(Void result) {
            try {
                setupPager(viewPager);
                // setupWithViewPager builds the tabs from the adapter's titles, so it must run
                // after setupPager.
                tabLayout.setupWithViewPager(viewPager);
                // Opens on tab 1, the bloatware tab.
                tabLayout.getTabAt(1).select();
                dismissProgress();
                super.onPostExecute(result);
            } catch (Exception oError) {
                oError.printStackTrace();
            }
        }

        private void dismissProgress() {
            try {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception oError) {
                oError.printStackTrace();
            }
        }

        private void showProgress() {
            try {
                // The dialog is built once per task and then reused. Because it cannot be
                // cancelled, it stays until dismissProgress runs in onLoadFinished.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MyWidgetConfigureActivity.this);
                    progressDialog.setMessage(getString(R.string.all_app_loading));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            } catch (Exception oError) {
                oError.printStackTrace();
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_widget, menu);


        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager oSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(oSearchManager.getSearchableInfo(getComponentName()));

            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    String strSearchText = newText.toLowerCase();
                    if (strSearchText.length() > 0) {

                        List<AppItem> arrFinalSearchResults = new ArrayList<>();
                        if (allPackages != null) {

                            int iResultCount = 0;
                            for (AppItem oSearchItem : allPackages) {
                                // The check comes before the match, so 31 hits can be collected:
                                // once the count reaches 31, 31 > 30 stops the loop.
                                if (iResultCount > 30) {
                                    break;
                                }

                                if (oSearchItem != null) {
                                    try {
                                        String strAppName = oSearchItem.getLabel().toLowerCase();
                                        String strPackageName = oSearchItem.getPackageName().toLowerCase();

                                        if (strAppName.contains(strSearchText) ||
                                                strPackageName.contains(strSearchText)) {

                                            arrFinalSearchResults.add(oSearchItem);
                                            iResultCount++;
                                            continue;
                                        }
                                    } catch (Exception oError) {
                                        oError.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The old list is emptied and the field is then pointed at the new list,
                        // so any holder of the old list sees it empty.
                        searchResults.clear();
                        searchResults = arrFinalSearchResults;
                        // Switches to the search tab (3) only if another tab is selected, then
                        // refreshes only the search fragment.
                        if (selectedTab != 3) {
                            tabLayout.getTabAt(3).select();
                        }

                        refreshFragment(3);
                    } else {
                        // An empty query returns to the bloatware tab, and searchResults keeps its
                        // last contents.
                        tabLayout.getTabAt(1).select();
                    }

                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reattaches the saved query listener whenever a menu item is selected.
        searchView.setOnQueryTextListener(queryListener);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ids 0 to 3 refresh the fragment for that tab, 9 refreshes all four, and any other id does
     * nothing. Fragments that are still null because the pager is not set up are skipped. The
     * method is static so callers outside the activity can trigger it.
     */
    public static void refreshFragment(int a_iRefreshId) {
        try {
            if (a_iRefreshId == 0 || a_iRefreshId == 9) {
                if (installedFragment != null) {
                    installedFragment.refresh();
                }
            }

            if (a_iRefreshId == 1 || a_iRefreshId == 9) {
                if (bloatwareFragment != null) {
                    bloatwareFragment.refresh();
                }
            }

            if (a_iRefreshId == 2 || a_iRefreshId == 9) {
                if (systemFragment != null) {
                    systemFragment.refresh();
                }
            }

            if (a_iRefreshId == 3 || a_iRefreshId == 9) {
                if (searchFragment != null) {
                    searchFragment.refresh();
                }
            }
        } catch (Exception oError) {
            oError.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms marks setup as not done and closes the screen. The result
        // stays RESULT_CANCELED.
        if (backPressedOnce) {
            widgetStore.setSetupDone(widgetId, false);
            finish();
        } else {
            this.backPressedOnce = true;
            Toast.makeText(MyWidgetConfigureActivity.this, "Please click BACK again to exit!", Toast.LENGTH_LONG).show();

            // The Handler is created on the main thread, so the flag is cleared there after 2000
            // ms.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
        }
    }

    /**
     * Tries the platform web-search action first. If no app handles it, startActivity throws and
     * the same query is opened as a Google search URL in a browser instead. For example, the name
     * "Maps" and package "com.example.maps" give the query "What is Maps com.example.maps
     * Android".
     */
    public void searchGoogle(String appName, String packageName) {
        try {
            String searchQuery = "What is " + appName + " " + packageName + " Android";
            Intent oIntent = new Intent(Intent.ACTION_WEB_SEARCH);
            oIntent.putExtra(SearchManager.QUERY, searchQuery);
            startActivity(oIntent);
        } catch (Exception oError) {
            try {
                String searchQuery = "What is " + appName + " " + packageName + " Android";
                // The query is URL-encoded so spaces and symbols survive in the URL fragment.
                String url = "https://www.google.com/?gws_rd=ssl#q=" + URLEncoder.encode(searchQuery, "utf-8");
                Intent oIntent = new Intent(Intent.ACTION_VIEW);
                oIntent.setData(Uri.parse(url));
                startActivity(oIntent);
            } catch (Exception oExp) {
                oExp.printStackTrace();
                // This message is shown only when both the web-search action and the browser URL
                // fail.
                Toast.makeText(this, "Enable package [com.google.android.googlequicksearchbox] before using Google Search function!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
