/*
 * Device-admin receiver that, once a managed profile finishes provisioning, names the profile from
 * a string resource and opens the start screen inside it. The static helper builds the admin
 * component that the naming call needs.
 */
package com.brilevex.rootpackagedisablerfree.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.activity.StartActivity;

public class DPMReceiver extends DeviceAdminReceiver {

    @Override
    public void onProfileProvisioningComplete(Context a_oContext, Intent a_oIntent) {

        // setProfileName needs API 21, so on older releases this callback does nothing at all, and
        // the start screen is not launched either.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //CHANGE PROFILE NAME
            DevicePolicyManager oDevicePolicyManager = (DevicePolicyManager) a_oContext.getSystemService(Context.DEVICE_POLICY_SERVICE);

            oDevicePolicyManager.setProfileName(getAdminComponent(a_oContext), a_oContext.getString(R.string.profile_name));

            //LAUNCH START ACTIVITY
            Intent oStartupActivityIntent = new Intent(a_oContext, StartActivity.class);
            // A receiver's context has no activity task of its own, so starting an activity from
            // it requires FLAG_ACTIVITY_NEW_TASK.
            oStartupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a_oContext.startActivity(oStartupActivityIntent);
        }
    }

    public static ComponentName getAdminComponent(Context a_oContext) {
        // Only the package name and the class name are taken from these arguments, so the result
        // identifies this receiver class in the app's package. That is the form
        // DevicePolicyManager calls expect as their admin argument.
        return new ComponentName(a_oContext.getApplicationContext(), DPMReceiver.class);
    }
}
