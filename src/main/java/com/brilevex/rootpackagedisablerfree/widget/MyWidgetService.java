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

/**
 * Handles widget taps on a worker thread, one intent at a time.
 */
public class MyWidgetService extends IntentService {

    private AppPrefs prefs;
    private Handler handler = new Handler();
    /**
     * These fields survive between intents. An intent without extras reuses the previous id and
     * mode, which start as 0.
     */
    private int appWidgetId = 0;
    private int buttonMode;
    private Context appContext;

    public MyWidgetService() {
        super("MyWidgetService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        appContext = getApplicationContext();
        try {
            // Packages are toggled only with root or device/profile-owner rights. Otherwise only a
            // warning is shown.
            if (RootChecker.isRootAvailable() || DeviceAdminUtils.isDeviceOrProfileOwner(appContext)) {   // root or device owner
                prefs = AppPrefs.getInstance(this);

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    buttonMode = extras.getInt("widget_button_mode", 0);
                }
                WidgetPrefs widgetPrefs = WidgetPrefs.getInstance(appContext);
                if (widgetPrefs != null) {
                    // Mode 4, or a widget that is not set up yet, falls through to the
                    // configuration screen. Mode 3 on a set-up widget does nothing.
                    if (widgetPrefs.isSetupDone(appWidgetId) && buttonMode != 4) {
                        ArrayList<String> listForDisable = widgetPrefs.getPackageList(appWidgetId);

                        if (buttonMode == 2) {   // disable
                            String msg = "";
                            if (listForDisable != null) {
                                for (String oneApp : listForDisable) {
                                    PackageToggler.disablePackage(appContext, oneApp);
                                }
                                if (listForDisable.size() == 1) {
                                    msg = "Disabled: " + listForDisable.get(0);
                                } else {
                                    // An empty, non-null list reaches this line and reports
                                    // "Disabled: 0 packages".
                                    msg = "Disabled: " + listForDisable.size() + " packages";
                                }
                                // The flag is set whenever a list was present, even an empty one,
                                // and whatever each toggle call did.
                                prefs.putBoolean("widget_change_flag", true);
                            } else {
                                msg = "No package to disabled!";
                            }
                            // The Handler was created when the service was constructed, so the
                            // toast runs on that thread's looper and not on the worker thread.
                            handler.post(new ToastRunnable(MyWidgetService.this, msg));  // disable
                        } else if (buttonMode == 1) {   // enable
                            String msg = "";
                            if (listForDisable != null) {
                                for (String oneApp : listForDisable) {
                                    PackageToggler.enablePackage(appContext, oneApp);
                                }
                                if (listForDisable.size() == 1) {
                                    msg = "Enabled: " + listForDisable.get(0);
                                } else {
                                    msg = "Enabled: " + listForDisable.size() + " packages";
                                }
                                prefs.putBoolean("widget_change_flag", true);
                            } else {
                                msg = "No package to enable!";
                            }
                            handler.post(new ToastRunnable(MyWidgetService.this, msg));  // enable
                        }
                    } else {
                        Intent intentsetup = new Intent(MyWidgetService.this, MyWidgetConfigureActivity.class);
                        // NEW_TASK is required to start an activity from a service context.
                        intentsetup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentsetup.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        MyWidgetService.this.startActivity(intentsetup);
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
     * Shows a short toast with the given text when posted to a Handler.
     */
    public class ToastRunnable implements Runnable {

        String message;
        private final Context context;

        public ToastRunnable(Context c, String mText) {
            context = c;
            message = mText;
        }

        @Override
        public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
