/*
 * Robolectric tests for the per-package services screen, reached the way a user does: from the
 * bloatware tab's detail dialog through its neutral button. Set-up installs the Social system
 * package with two services and disables SyncService through the PackageManager. It also reports
 * PushService as running, then builds ServicesListActivity from the intent the main screen
 * started. The tests read row state, search, tap rows, flip a service switch and press back.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import static com.brilevex.rootpackagedisablerfree.TestSupport.context;
import static com.brilevex.rootpackagedisablerfree.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServicesListActivityTest {

    private static final String PKG = "com.facebook.katana";
    private ServicesListActivity services;
    private ListView list;

    @Before
    public void setUp() {
        // Static state that carries over between tests; the switch test depends on it being 0.
        PackageToggler.rootStatus = 0;
        install(PKG, "Social", true, PKG + ".PushService", PKG + ".SyncService");
        // SyncService starts disabled, which the second row's unchecked switch is expected to
        // show.
        context().getPackageManager().setComponentEnabledSetting(new ComponentName(PKG, PKG + ".SyncService"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(PKG, PKG + ".PushService");
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView bloatware = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView().findViewById(R.id.listview);
        // Tab 1's first row is the Social package; the neutral button in its detail dialog starts
        // the services list.
        MainActivityTest.tapFirstRow(bloatware).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ServicesListActivity.class.getName(), next.getComponent().getClassName());
        services = Robolectric.buildActivity(ServicesListActivity.class, next).setup().get();
        // Idled again so loading that runs after setup has finished before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) services.findViewById(R.id.services_listview);
    }

    private View row(int i) {
        return list.getChildAt(i);
    }

    @Test
    public void listsServicesDisabledIncludedRunningMarkedAndSearchNarrows() {
        // The title is the package label followed by Service.
        assertEquals("Social Service", "" + services.getTitle());
        // Both services are listed, the disabled one included, and only the running one shows the
        // running label.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.service_running_tv).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.service_running_tv).getVisibility());
        assertFalse(((Switch) row(1).findViewById(R.id.enable_disable_sw)).isChecked());
        // With one service disabled, the all-services switch shows off.
        assertFalse(((Switch) services.findViewById(R.id.service_all_sw)).isChecked());

        Toolbar toolbar = (Toolbar) services.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("sync", false);
        // The lower-case query still matches SyncService, leaving one row.
        assertEquals(1, list.getAdapter().getCount());

        // A bulk toggle ends in a reload of the full list; a tap then opens the service it shows.
        services.refreshServices();
        // After the reload, row 0 is PushService again, so the dialog must show that class and not
        // the previously filtered SyncService.
        list.performItemClick(row(0), 0, 0);
        TextView clazz = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dt_class_name);
        assertEquals(PKG + ".PushService", clazz.getText().toString());
    }

    @Test
    public void serviceSwitchWithoutRootRevertsWithWarning() {
        Switch toggle = (Switch) row(0).findViewById(R.id.enable_disable_sw);
        // Without root, the toggle is put back to checked and a warning toast explains why.
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(services.getString(R.string.warning_require_root_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithNoInterstitialLoadedCloses() {
        // No interstitial is loaded in tests, so back finishes at once.
        services.onBackPressed();
        assertTrue(services.isFinishing());
    }
}
