/*
 * Builds the home-screen widget's views for each widget id and gives it four click actions, each a
 * PendingIntent that starts MyWidgetService with the widget id and a button mode: 1 enable, 2
 * disable, 3 layer, 4 configure. The title comes from WidgetPrefs once setup is done. On delete,
 * the widget's stored values in WidgetPrefs are reset. onReceive routes the widget broadcasts to
 * these callbacks itself, so update and delete both pass through the methods here.
 */
package com.brilevex.rootpackagedisablerfree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.data.WidgetPrefs;

public class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array updates nothing. Each id gets a fresh RemoteViews, so one widget's title
        // or intents never carry over to another.
        if (appWidgetIds != null){
            for (int appWidgetId : appWidgetIds) {
                try {
                    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);


                    WidgetPrefs prefs = WidgetPrefs.getInstance(context);
                    if (prefs.isSetupDone(appWidgetId)) {
                        String title = prefs.getTitle(appWidgetId);
                        // Long titles are cut to 12 characters plus an ellipsis. For example, an
                        // 18-character title keeps its first 12 characters and becomes 15
                        // characters long. If setup is not done, the layout's own text for the
                        // view stays.
                        if (title.length() > 12) {
                            title = title.substring(0, 12) + "...";
                        }
                        views.setTextViewText(R.id.widgetName_tv, title);
                    }

                    // enable
                    Intent enableIntent = new Intent(context, MyWidgetService.class);
                    // The action holds the widget id and the clock, so intents built for different
                    // widgets don't match as the same PendingIntent, even within one millisecond.
                    // Extras are not part of that match.
                    // Request codes 1 to 4 keep the four buttons of one widget apart.
                    enableIntent.setAction(appWidgetId + "_" + System.currentTimeMillis());
                    enableIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    enableIntent.putExtra("widget_button_mode", 1);  // ON
                    // FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches this one
                    // before building a new one with these extras.
                    PendingIntent enablePendingIntent = PendingIntent.getService(context, 1, enableIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    views.setOnClickPendingIntent(R.id.widget_enable_iv, enablePendingIntent);

                    // disable
                    Intent disableIntent = new Intent(context, MyWidgetService.class);
                    disableIntent.setAction(appWidgetId + "_" + System.currentTimeMillis());
                    disableIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    disableIntent.putExtra("widget_button_mode", 2);  // OFF
                    PendingIntent disablePendingIntent = PendingIntent.getService(context, 2, disableIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    views.setOnClickPendingIntent(R.id.widget_disable_iv, disablePendingIntent);

                    // widget layer
                    Intent layerIntent = new Intent(context, MyWidgetService.class);
                    layerIntent.setAction(appWidgetId + "_" + System.currentTimeMillis());
                    layerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Mode 3 is sent to the same service as the other buttons, and the service
                    // decides what it does.
                    layerIntent.putExtra("widget_button_mode", 3);
                    PendingIntent layerPendingIntent = PendingIntent.getService(context, 3, layerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    views.setOnClickPendingIntent(R.id.widget_layer, layerPendingIntent);

                    // configure
                    Intent configureIntent = new Intent(context, MyWidgetService.class);
                    configureIntent.setAction(appWidgetId + "_" + System.currentTimeMillis());
                    configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    configureIntent.putExtra("widget_button_mode", 4);  // CONFIG
                    PendingIntent configurePendingIntent = PendingIntent.getService(context, 4, configureIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // The configure action sits on the title text view, the same view whose text
                    // is set above, so tapping the name starts the configure path.
                    views.setOnClickPendingIntent(R.id.widgetName_tv, configurePendingIntent);

                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                } catch (Exception ex){
                    // An exception skips this widget's update only, and the loop goes on with the
                    // remaining ids.
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // A null id array throws here and is caught below, so nothing is reset.
        try {
            // When the user deletes the widget, delete the preference associated with it.
            final int N = appWidgetIds.length;
            for (int i=0; i<N; i++) {
                WidgetPrefs prefs = WidgetPrefs.getInstance(context);
                // Writing false here makes MyWidgetService open the configuration activity on the
                // next click for a reused id, instead of toggling an old package list.
                prefs.setSetupDone(appWidgetIds[i], false);
                prefs.setWidgetStatus(appWidgetIds[i], false);
                prefs.clearPackageList(appWidgetIds[i]);
                prefs.setTitle(appWidgetIds[i], "");
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // super.onReceive is not called, so only these four actions reach the callbacks, and
            // any other widget broadcast is ignored. An update needs a non-empty id array in the
            // extras.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                    }
                }
            } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                Bundle extras = intent.getExtras();
                // A delete is handled only when the single-id extra is present. It is wrapped in a
                // one-element array for onDeleted.
                if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    this.onDeleted(context, new int[]{appWidgetId});
                }
            } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
                // Both onEnabled and onDisabled are empty, so these two branches have no effect.
                this.onEnabled(context);
            } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
                this.onDisabled(context);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
