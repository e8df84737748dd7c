/*
 * Tests FIRE_SETTING handling by FireReceiver while the app is profile owner. A TaskerBundles
 * bundle built with 2 as its last argument must hide both installed packages and end the ordered
 * broadcast with RESULT_OK. A bundle holding only the package list must hide nothing and leave the
 * result code at 0. fire() sends the broadcast, waits for the receiver's worker thread and reports
 * the final result code.
 */
package com.brilevex.rootpackagedisablerfree.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brilevex.rootpackagedisablerfree.TestSupport;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.util.TaskerBundles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FireReceiverTest {

    private static final String A = "com.example.alpha";
    private static final String B = "com.example.beta";
    /**
     * The tests pass this list into bundles but never change it.
     */
    private static final ArrayList<String> BOTH = new ArrayList<>(Arrays.asList(A, B));

    @Before
    public void setUp() {
        // rootStatus is static, so a value left by another test would carry over. Resetting it
        // gives every test the same starting point.
        PackageToggler.rootStatus = 0;
        TestSupport.install(A, "Alpha", false);
        TestSupport.install(B, "Beta", false);
        TestSupport.makeProfileOwner();
    }

    /**
     * Sends the host's ordered broadcast to the manifest receiver, waits for its background thread
     * and returns the result code the broadcast ends with (0 when no receiver set one).
     */
    private static int fire(Bundle bundle) throws InterruptedException {
        // Starts at 99, so a test can tell whether the final receiver ran at all. The ordered
        // broadcast below starts with code 0, and the final receiver copies whatever code the
        // broadcast ends with.
        final int[] code = {99};
        TestSupport.context().sendOrderedBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setPackage(TestSupport.context().getPackageName())
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        code[0] = getResultCode();
                    }
                }, null, 0, null, null);
        // The first idle delivers the broadcast, and FireReceiver starts its worker thread. The
        // join waits for that thread. The second idle runs the main-thread work left behind,
        // including the final receiver.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(FireReceiver.class.getName())) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    @Test
    public void disableBundleHidesEachPackage() throws Exception {
        assertEquals(Activity.RESULT_OK, fire(TaskerBundles.createBundle(TestSupport.context(), BOTH, 2)));
        assertTrue(TestSupport.isHidden(A));
        assertTrue(TestSupport.isHidden(B));
    }

    @Test
    public void bundleWithoutModeFiresNothing() throws Exception {
        Bundle bundle = TaskerBundles.createBundle(TestSupport.context(), BOTH, 2);
        Bundle noMode = new Bundle();
        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof ArrayList) {
                noMode.putStringArrayList(key, BOTH);
            }
        }
        // 0 is the initial code given to sendOrderedBroadcast, so no receiver set a result.
        assertEquals(0, fire(noMode));
        assertFalse(TestSupport.isHidden(A));
        assertFalse(TestSupport.isHidden(B));
    }
}
