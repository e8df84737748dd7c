/*
 * Plugin action receiver that reads a mode and a package list from the settings bundle, runs root
 * detection, and then enables or disables each listed package in turn. Bundles are checked through
 * TaskerBundles.isValidBundle. Because isAsync returns true, the work runs asynchronously. A
 * failure on one package is printed and skipped, so the rest of the list is still processed.
 */
package com.brilevex.rootpackagedisablerfree.receiver;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.util.TaskerBundles;
import com.brilevex.rootpackagedisablerfree.util.AppUtils;
import com.twofortyfouram.locale.sdk.client.receiver.AbstractPluginSettingReceiver;

import java.util.ArrayList;

public final class FireReceiver extends AbstractPluginSettingReceiver {

    @Override
    protected void firePluginSetting(@NonNull final Context context, @NonNull final Bundle bundle) {

        // Mode 1 enables and mode 2 disables. Any other value matches no case, so the switch
        // changes nothing.
        int iType = TaskerBundles.getMode(bundle);
        ArrayList<String> arrPackageNames = TaskerBundles.getPackages(bundle);

        //WE DETECT ROOT FIRST
        AppUtils.detectRootState(context);

        try {
            switch (iType) {
                case 1://ENABLE
                    // Each package has its own try block, so an exception on one package still
                    // lets the following packages be attempted.
                    for (String oPackageName : arrPackageNames) {
                        try {
                            PackageToggler.enablePackage(context, oPackageName);
                        } catch (Exception oError) {
                            oError.printStackTrace();
                        }
                    }
                    break;
                case 2://DISABLE
                    for (String oPackageName : arrPackageNames) {
                        try {
                            PackageToggler.disablePackage(context, oPackageName);
                        } catch (Exception oError) {
                            oError.printStackTrace();
                        }
                    }
                    break;
            }
        } catch (Exception oError) {
            oError.printStackTrace();
        }
    }

    @Override
    protected boolean isBundleValid(@NonNull final Bundle bundle) {
        // Validation is left entirely to TaskerBundles, so any change to the bundle layout must be
        // mirrored there.
        return TaskerBundles.isValidBundle(bundle);
    }

    @Override
    protected boolean isAsync() {
        // Returning true asks the plugin base class to run firePluginSetting asynchronously rather
        // than directly inside onReceive.
        return true;
    }
}
