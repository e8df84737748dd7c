/*
 * Plays both sides of the Locale/Tasker plug-in protocol. It opens TaskerActivity with an
 * EDIT_SETTING intent aimed at the DisableActivity component and toggles every listed row. It then
 * presses OK and reads the bundle and blurb from the result intent. Finally it broadcasts
 * FIRE_SETTING with that bundle and prints each package's state. The order matters: the AsyncTask
 * executor is replaced before the activity starts, and FireReceiver's worker thread is joined
 * before any state is read.
 */
package com.brilevex.rootpackagedisablerfree.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.TestSupport;
import com.brilevex.rootpackagedisablerfree.activity.TaskerActivity;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.receiver.FireReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * README example: plays the Tasker host. Starts the plug-in's Disable action, picks two packages,
 * takes the returned bundle and blurb, fires them, and prints the packages' state after. This app
 * is profile owner, so it hides the packages. Run with: mvn -q test -Dtest=TaskerExample
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerExample {

    @Test
    public void disableTwoPackagesFromTasker() throws Exception {
        Context context = TestSupport.context();
        TestSupport.install("com.example.alpha", "Alpha", false);
        TestSupport.install("com.example.beta", "Beta", false);
        TestSupport.makeProfileOwner();
        // AsyncTask background work now runs at once on the calling thread, and its completion is
        // posted to the main looper, which the idle below drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .setComponent(new ComponentName(context, context.getPackageName() + ".DisableActivity"));
        TaskerActivity activity = Robolectric.buildActivity(TaskerActivity.class, edit).setup().get();
        // Runs the queued main-thread work, including the loading task's completion, so the
        // adapter is filled before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_app_list);
        ListAdapter rows = list.getAdapter();
        // Each row is built fresh with a null convertView and its checkbox is clicked once, so
        // every row the adapter offers gets toggled, whatever their count.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            row.findViewById(R.id.checkBox1).performClick();
        }
        activity.findViewById(R.id.ok_bt).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        Bundle bundle = result.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        System.out.println("blurb: " + result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));

        context.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setPackage(context.getPackageName())
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver works on a thread named after FireReceiver. Joining it, for up to 5 s per
        // match, lets its changes finish before they are printed. If no such thread exists, the
        // loop waits for nothing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(FireReceiver.class.getName())) {
                thread.join(5000);
            }
        }
        for (String pkg : new String[]{"com.example.alpha", "com.example.beta"}) {
            // Reads the state after the fire through PackageToggler.isEnabled, the same class the
            // receiver changes packages with.
            System.out.println(pkg + (PackageToggler.isEnabled(context, pkg) ? ": enabled" : ": disabled"));
        }
    }
}
