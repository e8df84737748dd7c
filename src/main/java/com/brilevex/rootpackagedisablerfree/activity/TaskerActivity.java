/*
 * Lets the user choose installed apps for a Tasker plug-in action and puts the choice into the
 * result bundle that the plug-in base class returns. onCreate picks the mode from the activity's
 * local class name, wires up the list, OK button and search box, and then starts LoadAppsTask.
 * That task builds allApps off the UI thread, shows it, and checks the packages held in
 * selectedPackages. Search switches the adapter between allApps and a capped filtered list that
 * holds the same SelectableApp objects, so a row toggled in either view is read back from allApps
 * by getResultBundle.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.adapter.TaskerPackageAdapter;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.ProcessFilter;
import com.brilevex.rootpackagedisablerfree.data.SelectableApp;
import com.brilevex.rootpackagedisablerfree.util.TaskerBundles;
import com.twofortyfouram.locale.sdk.client.ui.activity.AbstractPluginActivity;
import com.twofortyfouram.log.Lumberjack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The "Edit" screen of the plug-in that appears in the Tasker UI.
 * It lets the user pick the packages the plug-in acts on.
 */
public final class TaskerActivity extends AbstractPluginActivity {

    /**
     * 1 for enable and 2 for disable, set in onCreate from the local class name; it stays 0 when
     * neither name matches, and a bundle saved with 0 gets an empty blurb.
     */
    private int mode;
    private PackageManager packageManager;
    /**
     * Every entry built by LoadAppsTask, sorted by label; being static, it is shared by all
     * instances of this activity, and getResultBundle reads the selection flags from it.
     */
    public static ArrayList<SelectableApp> allApps = new ArrayList<>();
    /**
     * Current search result; it holds references to objects in allApps, at most 31 of them (see
     * filterApps).
     */
    public static ArrayList<SelectableApp> filteredApps = new ArrayList<>();
    private TaskerPackageAdapter adapter;
    private ListView listView;
    private Button okButton;
    /**
     * Packages to check once loading finishes; onCreate resets it and
     * onPostCreateWithPreviousResult refills it from a saved bundle.
     */
    public static ArrayList<String> selectedPackages;

    @NonNull
    @Override
    public String getResultBlurb(@NonNull Bundle bundle) {
        // The summary comes from the saved bundle, not from the screen: the package count is
        // placed into a string resource chosen by the mode.
        ArrayList<String> selectedPackages = TaskerBundles.getPackages(bundle);

        int mode = TaskerBundles.getMode(bundle);

        String message = "";

        if(mode == 1)
        {
            message = getString(R.string.tasker_enable_blurb, selectedPackages.size());
        }
        else if(mode == 2)
        {
            message = getString(R.string.tasker_disable_blurb, selectedPackages.size());
        }

        // The SDK resource gives the longest allowed blurb; with a limit of 60, for example, a
        // 75-character message is cut to its first 60 characters.
        final int maxBlurbLength =
                getResources().getInteger(R.integer.com_twofortyfouram_locale_sdk_client_maximum_blurb_length);

        if (message.length() > maxBlurbLength) {
            return message.substring(0, maxBlurbLength);
        }

        return message;
    }

    @Override
    public void onPostCreateWithPreviousResult(@NonNull Bundle previousBundle, @NonNull String previousBlurb) {
        try
        {
            // A saved package is kept only if PackageToggler still reports it as active. An
            // exception while reading the bundle keeps the previous list, and one inside the loop
            // keeps the packages added before it.
            ArrayList<String> oldSelectedPackages = TaskerBundles.getPackages(previousBundle);
            selectedPackages = new ArrayList<>();

            for(String selectedPackage: oldSelectedPackages)
            {
                if(PackageToggler.isPackageActive(this, selectedPackage))
                {
                    selectedPackages.add(selectedPackage);
                }
            }
        }
        catch(Exception exe)
        {
            exe.printStackTrace();
        }
    }

    @Override
    @Nullable
    public Bundle getResultBundle() {
        // Collects from allApps rather than from the adapter, so choices made while a search
        // filter is shown are included, because filtered rows are the same objects.
        ArrayList<String> selectedPackages = new ArrayList<>();

        for(SelectableApp app : allApps)
        {
            if(app.isSelected())
            {
                selectedPackages.add(app.getPackageName());
            }
        }

        return TaskerBundles.createBundle(getApplicationContext(), selectedPackages, mode);
    }

    @Override
    public boolean isBundleValid(@NonNull Bundle bundle) {
        return TaskerBundles.isValidBundle(bundle);
    }

    @Override
    public void onBackPressed() {
        // The positive button finishes like OK, with mIsCancelled false. The neutral button only
        // closes the dialog, and the negative button finishes with mIsCancelled true.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.dialog_tasker_exit_title);
        builder.setMessage(R.string.dialog_tasker_exit_message);

        builder.setPositiveButton(R.string.dialog_tasker_exit_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsCancelled = false;
                finish();
            }
        });

        builder.setNeutralButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.dialog_tasker_exit_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsCancelled = true;
                finish();
            }
        });

        builder.create().show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tasker);

        CharSequence title = null;

        try
        {
            //--- Tasker stuff
            final String callingPackage = getCallingPackage();
            // The title becomes the label of the calling app; if that cannot be resolved, the
            // activity keeps its default title.
            final ApplicationInfo callingApplicationInfo = getPackageManager().getApplicationInfo(callingPackage, 0);
            title = getPackageManager().getApplicationLabel(callingApplicationInfo);
        }
        catch (final PackageManager.NameNotFoundException e) {
            Lumberjack.e("Calling package couldn't be found%s", e); //$NON-NLS-1$
            title = null;
        }
        catch(Exception exe)
        {
            exe.printStackTrace();
        }

        if (null != title) {
            setTitle(title);
        }

        packageManager = getPackageManager();

        // The mode depends on the name the activity runs under, compared ignoring case:
        // EnableActivity gives 1, DisableActivity gives 2, and any other name leaves 0.
        if(getLocalClassName().equalsIgnoreCase("EnableActivity"))
        {
            mode = 1;
        }
        else if(getLocalClassName().equalsIgnoreCase("DisableActivity"))
        {
            mode = 2;
        }

        // Starts empty; LoadAppsTask fills it once the app list is built.
        adapter = new TaskerPackageAdapter(this, R.layout.row_detail_package_widget, new ArrayList<SelectableApp>());

        okButton = findViewById(R.id.ok_bt);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsCancelled = false;
                finish();
            }
        });

        listView = findViewById(R.id.lv_app_list);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectableApp app = null;

                try
                {
                    // The position is looked up in the adapter rather than in allApps, so it stays
                    // correct while a filtered list is shown; the tap flips that row's current
                    // selection.
                    app = adapter.getItemAt(position);

                    if(app != null)
                    {
                        ArrayList<String> packageNames = new ArrayList<>();
                        packageNames.add(app.getPackageName());

                        adapter.setCheckedForPackages(packageNames, !app.isSelected());
                    }
                }
                catch(Exception exe)
                {
                    exe.printStackTrace();
                }
            }
        });

        // Cleared so a fresh edit starts with nothing checked; a previous selection has to be put
        // back afterwards, by onPostCreateWithPreviousResult, before LoadAppsTask applies it.
        selectedPackages = new ArrayList<>();

        //--- Search
        searchView = findViewById(R.id.searchView);

        queryListener =  new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Both the query and, in filterApps, the label and package name are lowercased, so
                // matching ignores case; an empty query shows the whole list again.
                query = newText.toLowerCase();

                if(filteredApps != null)
                {
                    // Clears the previous result, which may be the list the adapter is currently
                    // showing, before a new one replaces it.
                    filteredApps.clear();
                }

                if(query.length() > 0)
                {
                    filteredApps = filterApps(query);
                    adapter.setItems(filteredApps);
                }
                else
                {
                    adapter.setItems(allApps);
                }
                return true;
            }
        };

        searchView.setOnQueryTextListener(queryListener);

        // Loading starts only after the adapter and views exist, because the task's completion
        // writes into adapter.
        new LoadAppsTask().execute();

    }

    private SearchView searchView = null;
    private String query;
    private SearchView.OnQueryTextListener queryListener;


    /**
     * Entries whose process name ProcessFilter marks are skipped; an app that throws while its
     * label loads is left out rather than stopping the whole build.
     */
    private ArrayList<SelectableApp> buildAppEntries(List<ApplicationInfo> applications) {
        PackageManager pm = getPackageManager();

        ArrayList<SelectableApp> appEntries = new ArrayList<>();

        for(ApplicationInfo info : applications)
        {
            try
            {
                if(ProcessFilter.isFiltered(info.processName) == false)
                {
                    SelectableApp appEntry = new SelectableApp();
                    appEntry.setPackageName(info.packageName);
                    appEntry.setLabel("" + info.loadLabel(pm).toString());
                    appEntries.add(appEntry);
                }
            }
            catch(Exception exe)
            {
                exe.printStackTrace();
            }

        }

        // sort by label, ignoring case
        try
        {
            // Compares lowercased labels, so "alpha" sorts before "Beta"; if sorting throws, the
            // list is still returned.
            Collections.sort(appEntries, new Comparator<SelectableApp>() {
                @Override
                public int compare(SelectableApp lhs, SelectableApp rhs) {
                    return compareApps(lhs, rhs);
                }

                public int compareApps(SelectableApp lhs, SelectableApp rhs) {
                    return lhs.getLabel().toLowerCase().compareTo(rhs.getLabel().toLowerCase());
                }
            });
        }
        catch(Exception exe)
        {
            exe.printStackTrace();
        }

        return appEntries;
    }

    /**
     * Returns the allApps entries whose label or package name contains the filter, in allApps'
     * sorted order.
     */
    private ArrayList<SelectableApp> filterApps(String filter)
    {
        ArrayList<SelectableApp> filteredApps = new ArrayList<>();

        if(allApps == null)
        {
            return filteredApps;
        }
        else
        {
            String tmpName;
            String tmpPackageName;

            int counter = 0;

            for(SelectableApp tmpApp : allApps)
            {
                // The check runs before each item and counter counts matches, so at most 31 are
                // collected: after the 31st match, counter is 31, which is greater than 30, and
                // the loop stops.
                if(counter > 30)
                {
                    break;
                }

                if(tmpApp != null)
                {
                    try
                    {
                        tmpName = tmpApp.getLabel().toLowerCase();
                        tmpPackageName = tmpApp.getPackageName().toLowerCase();

                        if(tmpName.contains(filter) || tmpPackageName.contains(filter))
                        {
                            filteredApps.add(tmpApp);
                            counter++;
                        }
                    }
                    catch(Exception exe)
                    {
                        exe.printStackTrace();
                    }
                }

            }

            return filteredApps;

        }
    }

    /**
     * doInBackground builds allApps off the UI thread, and onPostExecute updates adapter on the UI
     * thread; a progress dialog stays up in between.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog progressDialog = null;

        protected Void doInBackground(Void... params) {

            List<ApplicationInfo> applications;

            try
            {
                // listMode 0 requests installed applications with metadata; any other value also
                // requests uninstalled packages and disabled components.
                if(PackageToggler.listMode == 0)
                {
                    applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                }
                else
                {
                    applications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
                }


                // If listing or building throws, allApps keeps its previous contents.
                allApps = buildAppEntries(applications);
            }
            catch(Exception exe)
            {
                exe.printStackTrace();
            }

            return null;
        }

        protected void publishResults(Void result) {

            try
            {
                adapter.setItems(allApps);
                // The rows for selectedPackages are checked only after the new items are set, so
                // the preselection applies to the freshly loaded entries.
                adapter.setCheckedForPackages(selectedPackages, true);
                dismissProgress();
                super.onPostExecute(result);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            publishResults(result);
        }

        private void dismissProgress() {
            try
            {
                if(progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch(Exception exe)
            {
                exe.printStackTrace();
            }
        }

        private void showProgress() {
            try
            {
                // The dialog is built once per task and cannot be cancelled by the user, so it
                // stays up until dismissProgress runs.
                if(progressDialog == null)
                {
                    progressDialog = new ProgressDialog(TaskerActivity.this);
                    progressDialog.setMessage(getString(R.string.all_app_loading));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                }

                progressDialog.show();
            }
            catch(Exception exe)
            {
                exe.printStackTrace();
            }
        }
    }
}
