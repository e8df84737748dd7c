/*
 * Robolectric tests of package toggling through the package list's checkbox, and of the admin
 * receiver. Set-up runs root detection, installs one user package with a service, and binds a
 * single PackageListAdapter row whose checkbox drives PackageToggler. One test toggles as profile
 * owner and checks the toasts, the status label and getDisabledPackages. Another shows that
 * nothing changes without root or owner, and that a component stays enabled even as owner. The
 * last sends the provisioning-complete broadcast through a shadow that records the profile name.
 */
package com.brilevex.rootpackagedisablerfree.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.TestSupport;
import com.brilevex.rootpackagedisablerfree.activity.StartActivity;
import com.brilevex.rootpackagedisablerfree.adapter.PackageListAdapter;
import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.receiver.DPMReceiver;
import com.brilevex.rootpackagedisablerfree.util.AppUtils;
import com.brilevex.rootpackagedisablerfree.util.PackageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PackageTogglerTest {

    private static final String PKG = "com.example.bloat";
    private final Context ctx = TestSupport.context();
    private View row;
    private CheckBox box;

    @Before
    public void setUp() {
        // Sets PackageToggler.rootStatus from the environment; with no root here it stays 0, as
        // the second test asserts.
        AppUtils.detectRootState(ctx);
        PackageToggler.listMode = 0;
        TestSupport.install(PKG, "Bloat", false, PKG + ".Sync");
        AppItem item = new AppItem();
        item.setPackageName(PKG);
        item.setLabel("Bloat");
        // A real adapter row is built, so the click goes through the adapter's own checkbox
        // listener.
        row = new PackageListAdapter(ctx, 0, Collections.singletonList(item), new Handler(Looper.getMainLooper()))
                .getView(0, null, new FrameLayout(ctx));
        box = row.findViewById(R.id.checkBox1);
    }

    @Test
    public void checkboxDisablesAndEnablesAsProfileOwner() {
        TestSupport.makeProfileOwner();
        box.performClick();
        assertEquals(ctx.getString(R.string.package_disabled) + PKG, ShadowToast.getTextOfLatestToast());
        // The status label appears on the row once the package is disabled.
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_status).getVisibility());
        assertFalse(PackageToggler.isEnabled(ctx, PKG));
        // The hidden package is listed as disabled, and the list is empty again after re-enabling.
        assertEquals(Collections.singletonList(PKG), PackageToggler.getDisabledPackages(ctx));

        box.performClick();
        assertEquals(ctx.getString(R.string.package_enabled) + PKG, ShadowToast.getTextOfLatestToast());
        assertTrue(PackageToggler.isEnabled(ctx, PKG));
        assertEquals(Collections.emptyList(), PackageToggler.getDisabledPackages(ctx));
    }

    @Test
    public void withoutRootOrOwnerNothingChanges() {
        assertEquals(0, PackageToggler.rootStatus);
        box.performClick();
        // A failed disable unchecks the box again and shows the error toast.
        assertFalse(box.isChecked());
        assertEquals(ctx.getString(R.string.package_disable_error), ShadowToast.getTextOfLatestToast());
        assertTrue(PackageToggler.isEnabled(ctx, PKG));

        // A component needs root even as profile owner.
        TestSupport.makeProfileOwner();
        // The slash form names a component inside the package rather than the whole package.
        PackageToggler.disable(ctx, PKG + "/" + PKG + ".Sync");
        assertTrue(PackageUtils.isComponentEnabled(ctx, PKG, PKG + ".Sync"));
        assertTrue(PackageToggler.isEnabled(ctx, PKG));
    }

    /** Robolectric's DevicePolicyManager drops the profile name; this one keeps it. */
    @Implements(DevicePolicyManager.class)
    public static class NamingShadow extends ShadowDevicePolicyManager {
        /**
         * Static because Robolectric creates the shadow instance itself; the test reads the name
         * from the class.
         */
        static String name;

        @Implementation
        protected void setProfileName(ComponentName admin, String profileName) {
            name = profileName;
        }
    }

    @Test
    @Config(shadows = NamingShadow.class)
    public void provisioningNamesProfileAndStartsApp() {
        TestSupport.makeProfileOwner();
        // setClass delivers the broadcast only to DPMReceiver.
        ctx.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                .setClass(ctx, DPMReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The start is recorded on the application, where the receiver's intent lands.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ctx.getString(R.string.profile_name), NamingShadow.name);
    }
}
