/*
 * Handles widget button clicks on IntentService's worker thread, one intent at a time. Each intent
 * first needs root or device/profile owner. The widget id and button mode are then read from the
 * extras, and the widget's package list is looked up in WidgetPrefs. Mode 1 or 2 enables or
 * disables every listed package through PackageToggler, sets widget_change_flag in AppPrefs and
 * shows the result as a toast posted through handler. A widget not yet set up, or mode 4, opens
 * MyWidgetConfigureActivity for that id.
 */
package com.brilevex.rootpackagedisablerfree.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.root.check.RootChecker;
import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;
import com.brilevex.rootpackagedisablerfree.data.WidgetPrefs;
import com.brilevex.rootpackagedisablerfree.util.DeviceAdminUtils;

import java.util.ArrayList;

public class MyWidgetService extends IntentService {

    private AppPrefs prefs;
    /**
     * The Handler is created while the service object is built, on the thread that constructs it,
     * so toasts posted through it run off the worker thread.
     */
    private Handler handler = new Handler();
    /**
     * These fields survive between intents. An intent without extras reuses the previous id and
     * mode, which start as INVALID_APPWIDGET_ID and 0.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private int buttonMode;
    private Context appContext;

    public MyWidgetService() {
        super("MyWidgetService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only delegates. IntentService queues the intent and later hands it to onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        appContext = getApplicationContext();
        try {
            // Nothing below runs unless one of these two checks passes, so no prefs are read and
            // no package is touched.
            if (RootChecker.isRootAvailable() || DeviceAdminUtils.isDeviceOrProfileOwner(appContext)) {   // root or device owner
                prefs = AppPrefs.getInstance(this);

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing id gives INVALID_APPWIDGET_ID. A missing mode gives 0, which on a
                    // set-up widget matches neither branch below, so nothing is toggled.
                    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    buttonMode = extras.getInt("widget_button_mode", 0);
                }
                WidgetPrefs widgetPrefs = WidgetPrefs.getInstance(appContext);
                if (widgetPrefs != null) {
                    // Mode 4 always opens configuration, even after setup. A widget without setup
                    // opens it for any mode.
                    if (widgetPrefs.isSetupDone(appWidgetId) && buttonMode != 4) {
                        ArrayList<String> packageList = widgetPrefs.getPackageList(appWidgetId);

                        if (buttonMode == 2) {   // disable
                            String msg = "";
                            if (packageList != null) {
                                for (String packageName : packageList) {
                                    PackageToggler.disablePackage(appContext, packageName);
                                }
                                // The message names a single package and otherwise gives a count.
                                // For example, three packages give "Disabled: 3 packages", and an
                                // empty list gives "Disabled: 0 packages".
                                if (packageList.size() == 1) {
                                    msg = "Disabled: " + packageList.get(0);
                                } else {
                                    msg = "Disabled: " + packageList.size() + " packages";
                                }
                                // The flag is set after the loop without checking any toggle
                                // result.
                                prefs.putBoolean("widget_change_flag", true);
                            } else {
                                msg = "No package to disabled!";
                            }
                            handler.post(new ToastRunnable(MyWidgetService.this, msg));  // disable
                        } else if (buttonMode == 1) {   // enable
                            String msg = "";
                            if (packageList != null) {
                                for (String packageName : packageList) {
                                    PackageToggler.enablePackage(appContext, packageName);
                                }
                                if (packageList.size() == 1) {
                                    msg = "Enabled: " + packageList.get(0);
                                } else {
                                    msg = "Enabled: " + packageList.size() + " packages";
                                }
                                prefs.putBoolean("widget_change_flag", true);
                            } else {
                                msg = "No package to enable!";
                            }
                            handler.post(new ToastRunnable(MyWidgetService.this, msg));  // enable
                        }
                    } else {
                        Intent setupIntent = new Intent(MyWidgetService.this, MyWidgetConfigureActivity.class);
                        // The flag is required because the activity is started from a service
                        // context, not from an activity.
                        setupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        setupIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        MyWidgetService.this.startActivity(setupIntent);
                    }
                } else {
                    handler.post(new ToastRunnable(MyWidgetService.this, "Error: Widget not working!"));
                }
            } else {
                Toast.makeText(this, appContext.getString(R.string.warning_require_root_or_deviceowner_permission), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Holds a context and a message so that the toast can be shown later on the handler's thread.
     */
    public class ToastRunnable implements Runnable {

        String message;
        private final Context context;

        public ToastRunnable(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
