/*
 * Exercises the home-screen widget against Robolectric's AppWidgetManager shadow. It covers
 * configuring a widget through MyWidgetConfigureActivity's installed and search lists and its
 * naming dialog, and the toggle buttons handled by MyWidgetService by mode. It also covers click
 * intents built by the provider for several widgets, the fallback to configuration for a widget
 * not yet set up, the warning when no permission is held and the clearing of WidgetPrefs on
 * deletion. setUp resets static state, runs AsyncTask work inline, installs two packages and
 * creates the one widget id that every test uses.
 */
package com.brilevex.rootpackagedisablerfree.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.TestSupport;
import com.brilevex.rootpackagedisablerfree.adapter.WidgetPackageAdapter;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.WidgetPrefs;
import com.brilevex.rootpackagedisablerfree.widgetlist.WidgetListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";

    private final Context ctx = TestSupport.context();
    private AppWidgetManager manager;
    private WidgetPrefs prefs;
    private int id;

    @Before
    public void setUp() {
        // These fields are static, so values left by an earlier test would otherwise leak into
        // this one.
        MyWidgetConfigureActivity.widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        MyWidgetConfigureActivity.searchResults = null;
        PackageToggler.rootStatus = 0;
        // The package loading task then runs its background part at once, when it is started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.install(ALPHA, "Alpha Notes", false);
        TestSupport.install(BETA, "Beta Radio", false);
        manager = AppWidgetManager.getInstance(ctx);
        // Binds a new MyWidgetProvider widget with this layout and returns its id. getViewFor(id)
        // later reads the views applied to it.
        id = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        prefs = WidgetPrefs.getInstance(ctx);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the fragment's root view is the ListView itself and that its adapter is a
     * WidgetPackageAdapter; anything else throws ClassCastException.
     */
    private static WidgetPackageAdapter list(WidgetListFragment fragment) {
        return (WidgetPackageAdapter) ((ListView) fragment.getView()).getAdapter();
    }

    /** Checks the row of the package, as a user taps its checkbox. */
    private static void check(WidgetListFragment fragment, String pkg) {
        WidgetPackageAdapter adapter = list(fragment);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemAt(i).getPackageName().equals(pkg)) {
                // Only the first row whose package name matches is clicked, on a freshly built row
                // view.
                adapter.getView(i, null, (ListView) fragment.getView()).findViewById(R.id.checkBox1).performClick();
                return;
            }
        }
        // A missing package fails the test here instead of leaving the row silently unchecked.
        throw new AssertionError(pkg + " not listed");
    }

    /**
     * Runs MyWidgetService directly: it creates the service and calls onHandleIntent on this
     * thread with the widget id and button mode, then idles so toasts and posted work are
     * delivered. As the tests show, mode 2 disables, mode 1 enables, and mode 3 on a widget that
     * is not set up opens configuration.
     */
    private void tap(int mode) {
        Intent intent = new Intent(ctx, MyWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra("widget_button_mode", mode);
        Robolectric.buildService(MyWidgetService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    /**
     * Stores two packages, a title and the setup flag straight into WidgetPrefs, skipping the
     * configure screen.
     */
    private void setUpWidget() {
        prefs.addPackage(id, ALPHA);
        prefs.addPackage(id, BETA);
        prefs.setTitle(id, "Pair");
        prefs.setSetupDone(id, true);
    }

    @Test
    public void configureThenDisableAndEnableAsOwner() {
        MyWidgetConfigureActivity activity = Robolectric.buildActivity(MyWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        idle();

        check(MyWidgetConfigureActivity.installedFragment, ALPHA);
        // Search by a part of the label; the Search tab lists the match.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar_widget)).getMenu()
                .findItem(R.id.action_search);
        // The action is expanded before the query is set, as a user would do. "radi" matches "Beta
        // Radio" but not "Alpha Notes", hence one row.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("radi", false);
        idle();
        assertEquals(1, list(MyWidgetConfigureActivity.searchFragment).getCount());
        check(MyWidgetConfigureActivity.searchFragment, BETA);

        activity.findViewById(R.id.ok_bt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.widgetNameTV)).setText(" Morning apps to hide ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The order follows the order of checking: ALPHA from the installed tab, then BETA from
        // search.
        assertEquals(Arrays.asList(ALPHA, BETA), prefs.getPackageList(id));
        assertEquals("Morning apps to hide", prefs.getTitle(id));
        assertTrue(prefs.isSetupDone(id));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TextView name = shadowOf(manager).getViewFor(id).findViewById(R.id.widgetName_tv);
        // The 20-character title "Morning apps to hide" shows as its first 12 characters followed
        // by "...".
        assertEquals("Morning apps...", name.getText().toString());

        // Profile ownership is granted only after configuring. Both taps then take the owner path:
        // the packages are hidden, then visible again, each with a count toast.
        TestSupport.makeProfileOwner();
        tap(2);
        assertTrue(TestSupport.isHidden(ALPHA) && TestSupport.isHidden(BETA));
        assertEquals("Disabled: 2 packages", ShadowToast.getTextOfLatestToast());
        tap(1);
        assertFalse(TestSupport.isHidden(ALPHA) || TestSupport.isHidden(BETA));
        assertEquals("Enabled: 2 packages", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(instrumentedPackages = "com.brilevex.rootpackagedisablerfree.widget.MyWidgetProvider")
    public void widgetsUpdatedTogetherKeepTheirOwnButtons() {
        // A second widget exists so that one onUpdate call builds views for two ids.
        int second = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        // The provider reads Robolectric's clock here, which stands still, as in one millisecond.
        new MyWidgetProvider().onUpdate(ctx, manager, new int[]{id, second});
        // Clicking the first widget's disable image must start the service with that widget's id
        // and mode 2. Both widgets were built in one update, yet the first must not get the
        // second's intent.
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_disable_iv).performClick();
        Intent sent = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(id, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(2, sent.getIntExtra("widget_button_mode", 0));
    }

    @Test
    public void tapOnWidgetNotSetUpOpensConfigure() {
        TestSupport.makeProfileOwner();
        // The widget has no prefs, so mode 3 starts MyWidgetConfigureActivity for this id instead
        // of toggling. FLAG_ACTIVITY_NEW_TASK is required because a service, not an activity,
        // starts it.
        tap(3);
        Intent started = shadowOf((Application) ctx).getNextStartedActivity();
        assertEquals(MyWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutRootOrOwnerNothingChangesAndWarns() {
        setUpWidget();
        // The tap comes before profile ownership is set, so the service only warns. Ownership is
        // set afterwards, and only then are the packages checked.
        tap(2);
        TestSupport.makeProfileOwner();
        assertFalse(TestSupport.isHidden(ALPHA) || TestSupport.isHidden(BETA));
        assertEquals(ctx.getString(R.string.warning_require_root_or_deviceowner_permission),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheWidgetClearsItsPrefs() {
        setUpWidget();
        // Sends the deletion broadcast explicitly to the provider, as the system would on removal.
        // All three prefs then return to their empty values: a null list, an empty title and
        // false.
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(ctx, MyWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertNull(prefs.getPackageList(id));
        assertEquals("", prefs.getTitle(id));
        assertFalse(prefs.isSetupDone(id));
    }
}
