/*
 * Robolectric tests for the main screen's tabs, favourites, detail dialog, reload on resume and
 * export menu. Set-up installs three user packages and two system packages, one of which the tests
 * expect on the bloatware tab. It reports com.example.user as running, makes the app profile
 * owner, hides com.example.hid and then builds MainActivity. Lists are reached through the view
 * pager's page fragments. The packages helper joins each adapter item's package name with a
 * trailing space, so a whole tab compares as one string.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import static com.brilevex.rootpackagedisablerfree.TestSupport.context;
import static com.brilevex.rootpackagedisablerfree.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.TestSupport;
import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;
import com.brilevex.rootpackagedisablerfree.data.PackageDescriptions;
import com.brilevex.rootpackagedisablerfree.receiver.DPMReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        install("com.example.user", "beta", false);
        install("com.example.cap", "Cap", false);
        install("com.example.hid", "hid", false);
        install("com.example.sys", "Sys", true);
        install("com.facebook.katana", "Social", true);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{"com.example.user"};
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        TestSupport.makeProfileOwner();
        TestSupport.devicePolicyManager().setApplicationHidden(DPMReceiver.getAdminComponent(context()), "com.example.hid", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private static String packages(ListView list) {
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s += ((AppItem) list.getAdapter().getItem(i)).getPackageName() + " ";
        }
        return s;
    }

    private ListView list(int tab) {
        // Page fragments are found by the tag FragmentPagerAdapter gives them, built from the
        // pager id and the tab index.
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                .getView().findViewById(R.id.listview);
    }

    /** Taps the list's first row and returns the detail dialog. */
    static AlertDialog tapFirstRow(ListView list) {
        // A real child view is passed as the clicked row; the detail dialog the click opens is
        // then the latest dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String description(int tab) {
        return "" + ((TextView) tapFirstRow(list(tab)).findViewById(R.id.dt_package_description)).getText();
    }

    @Test
    public void tabsHoldUserBloatwareSystemAndDisabledPackages() {
        // The screen opens on tab 1, the bloatware tab, not on tab 0.
        assertEquals(1, main.tabLayout.getSelectedTabPosition());
        // Tab 0 holds every non-system package, the hidden one included; tab 4 holds only the
        // hidden package.
        assertEquals("com.example.user com.example.cap com.example.hid ", packages(list(0)));
        assertEquals("com.facebook.katana ", packages(list(1)));
        assertEquals("com.example.sys ", packages(list(2)));
        assertEquals("com.example.hid ", packages(list(4)));
        // Only the running package, com.example.user, shows its RAM line; the next row hides it.
        assertEquals(View.VISIBLE, list(0).getChildAt(0).findViewById(R.id.app_ram_info).getVisibility());
        assertEquals(View.GONE, list(0).getChildAt(1).findViewById(R.id.app_ram_info).getVisibility());
    }

    @Test
    public void starPutsPackageOnFavoritesAndTakesItOff() {
        // The first pass stars the row and expects it on tab 3; the second tap on the same star
        // removes it, leaving the favourites tab empty.
        for (String expected : new String[]{"com.example.user ", ""}) {
            list(0).getChildAt(0).findViewById(R.id.favorite_iv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, packages(list(3)));
        }
    }

    @Test
    public void detailShowsOwnDescriptionElseSystemWarningElseSafeText() {
        // Tab 1 holds the package with a stored description, tab 2 an undescribed system package,
        // and tab 0 a user package, so each text source is covered once.
        assertEquals(PackageDescriptions.getDescription("com.facebook.katana"), description(1));
        assertEquals("This is System package, be careful to disable this package", description(2));
        assertEquals("This package is safe to disable", description(0));
    }

    @Test
    public void widgetChangeFlagReloadsOnResumeAndIsCleared() {
        // Installed after the activity loaded, so it shows up only if the flag makes resume reload
        // the list.
        install("com.example.late", "late", false);
        AppPrefs.getInstance(main).putBoolean("widget_change_flag", true);
        controller.pause().resume();
        assertEquals("com.example.user com.example.cap com.example.hid com.example.late ", packages(list(0)));
        // The read defaults to true, so false proves the flag was written back as false, not
        // simply absent.
        assertFalse(AppPrefs.getInstance(main).getBoolean("widget_change_flag", true));
    }

    @Test
    public void exportMenuOpensImportExportForResultAndReportsCountAndPath() {
        shadowOf(main).clickMenuItem(R.id.action_export);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImportExportActivity.class.getName(), started.intent.getComponent().getClassName());
        // Tag 2 selects export on the import/export screen.
        assertEquals(2, started.intent.getIntExtra("import_export_tag", 0));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("import_export_result", true)
                .putExtra("import_export_count", 1).putExtra("path", "/sdcard/x.xml"));
        // The toast joins the returned count and path extras.
        assertEquals("1 packages, file: /sdcard/x.xml", ShadowToast.getTextOfLatestToast());
    }
}
