/*
 * Robolectric tests of the host-facing edit screen. start() launches TaskerActivity through an
 * activity alias, as the host does, optionally passing a saved bundle, and idles the looper so the
 * package load can deliver its result. row() binds a fresh row through the adapter to find a
 * package's checkbox. result() reads the bundle from a RESULT_OK result. Tests check the mode and
 * package list read back by TaskerBundles, the blurb, the restoring of checks, and both answers of
 * the confirm dialog on back.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.TestSupport;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.util.TaskerBundles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaskerActivityTest {

    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    private static final String A = "com.example.alpha";
    private static final String B = "com.example.beta";

    @Before
    public void setUp() {
        // The static lists are replaced, so packages from an earlier test cannot show up here.
        TaskerActivity.allApps = new ArrayList<>();
        TaskerActivity.filteredApps = new ArrayList<>();
        PackageToggler.listMode = 0;
        PackageToggler.rootStatus = 0;
        TestSupport.install(A, "Alpha", false);
        TestSupport.install(B, "Beta", false);
        TestSupport.install("com.example.gamma", "Gamma", false);
        // LoadAppsTask's background work runs at once; its onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the edit screen under an alias, as the host does, and lets the package list load. */
    private TaskerActivity start(String alias, Bundle previous) {
        String pkg = TestSupport.context().getPackageName();
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .setComponent(new ComponentName(pkg, pkg + "." + alias));
        // Without a previous bundle no extra is added, which exercises the fresh-start path.
        if (previous != null) {
            intent.putExtra(BUNDLE, previous);
        }
        TaskerActivity activity = Robolectric.buildActivity(TaskerActivity.class, intent).setup().get();
        // Idling delivers onPostExecute, so the list is filled before rows are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // getLocalClassName reports the alias, showing the intent was resolved through it rather
        // than through TaskerActivity directly.
        assertEquals(alias, activity.getLocalClassName());
        return activity;
    }

    /** The real row view of the package, bound by the list's adapter. */
    private static CheckBox row(TaskerActivity activity, String pkg) {
        ListView list = activity.findViewById(R.id.lv_app_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView forces a new row, so its checkbox state comes from the adapter's
            // data and not from a recycled view.
            View view = adapter.getView(i, null, list);
            if (((TextView) view.findViewById(R.id.app_package)).getText().toString().equals(pkg)) {
                return view.findViewById(R.id.checkBox1);
            }
        }
        // A missing package fails the test and names the package.
        throw new AssertionError("no row for " + pkg);
    }

    private static Bundle result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBundleExtra(BUNDLE);
    }

    @Test
    public void enableAliasSavesCheckedPackagesRestoresThemAndNoCancels() {
        TaskerActivity activity = start("EnableActivity", null);
        row(activity, A).performClick();
        row(activity, B).performClick();
        activity.findViewById(R.id.ok_bt).performClick();

        Bundle bundle = result(activity);
        // EnableActivity saves mode 1; the DisableActivity test below expects mode 2.
        assertEquals(1, TaskerBundles.getMode(bundle));
        assertEquals(Arrays.asList(A, B), TaskerBundles.getPackages(bundle));
        // The blurb is the mode's verb plus the package count, here 2.
        assertEquals("Enable 2 packages", shadowOf(activity).getResultIntent().getStringExtra(BLURB));

        // Passing the saved bundle back must restore exactly its packages' checks and leave gamma
        // unchecked.
        TaskerActivity again = start("EnableActivity", bundle);
        assertTrue(row(again, A).isChecked());
        assertTrue(row(again, B).isChecked());
        assertFalse(row(again, "com.example.gamma").isChecked());

        again.onBackPressed();
        // In the back dialog, the negative answer drops the edit and leaves RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void disableAliasKeepsSelectionsHiddenBySearchAndYesSaves() {
        TaskerActivity activity = start("DisableActivity", null);
        row(activity, A).performClick();
        SearchView search = activity.findViewById(R.id.searchView);
        // The search narrows the list to gamma, yet A's check, now filtered out, is still saved
        // below.
        search.setQuery("gam", false);
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_app_list)).getAdapter().getCount());
        row(activity, "com.example.gamma").performClick();

        activity.onBackPressed();
        // The positive answer on back saves the selection the same way OK does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle bundle = result(activity);
        assertEquals(2, TaskerBundles.getMode(bundle));
        assertEquals(Arrays.asList(A, "com.example.gamma"), TaskerBundles.getPackages(bundle));
        assertEquals("Disable 2 packages", shadowOf(activity).getResultIntent().getStringExtra(BLURB));
    }
}
