/*
 * Binds AppItem rows whose checkbox adds or removes the package from the set kept in WidgetPrefs
 * for the widget id in the static MyWidgetConfigureActivity.widgetId. That id must be set before
 * the list is shown or clicked, since every bind and click reads it. After each change the status
 * view is shown for selected packages and MainActivity.sendMessage(9) is posted. Each bind
 * re-reads the stored set, so the checkboxes follow WidgetPrefs and not any state on the items.
 */
package com.brilevex.rootpackagedisablerfree.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.activity.MainActivity;
import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.data.WidgetPrefs;
import com.brilevex.rootpackagedisablerfree.util.AppUtils;
import com.brilevex.rootpackagedisablerfree.widget.MyWidgetConfigureActivity;

import java.util.List;

public class WidgetPackageAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Backing list read by getCount, getItem and getView; setItems replaces it.
     */
    private List<AppItem> items;
    private Handler handler;
    private PackageManager packageManager;
    private WidgetPrefs widgetSettings;

    @Override
    public Object getItem(int index) {

        return getItemAt(index);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (items != null) ? items.size() : 0;
    }

    public AppItem getItemAt(int pos) {
        // Null only for a null list; an out-of-range position throws from List.get.
        return (items != null) ? items.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        // Position is used as the id, so ids shift when the list changes.
        return pos;
    }

    public WidgetPackageAdapter(Context context, int textViewResourceId,
                                List<AppItem> objects, Handler h) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.handler = h;

        widgetSettings = WidgetPrefs.getInstance(context);
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        PackageViewHolder holder = null;
        View vi = convertView;

        try {

            // A recycled row already holds its PackageViewHolder in its tag, set at inflation
            // below.
            if (vi != null) {

                holder = (PackageViewHolder) vi.getTag();

            } else {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = mInflater.inflate(R.layout.row_detail_package_widget, null);
                holder = new PackageViewHolder();
                holder.nameView = vi.findViewById(R.id.app_name);
                holder.packageView = vi.findViewById(R.id.app_package);
                holder.iconView = vi.findViewById(R.id.app_icon);
                holder.checkBox = vi.findViewById(R.id.checkBox1);
                holder.statusView = vi.findViewById(R.id.app_status);
                vi.setTag(holder);
            }

            final PackageViewHolder finalHolder = holder;
            // Reattached on each bind so a recycled row acts on its current position; the CheckBox
            // has already flipped when onClick runs, so checked means select.
            finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppItem p = items.get(position);
                        if (finalHolder.checkBox.isChecked()) {
                            // The contains check keeps a package from being added twice to the
                            // same widget.
                            if(!widgetSettings.containsPackage(MyWidgetConfigureActivity.widgetId, p.getPackageName())){
                                widgetSettings.addPackage(MyWidgetConfigureActivity.widgetId, p.getPackageName());
                            }
                            finalHolder.statusView.setVisibility(View.VISIBLE);
                        } else {
                            widgetSettings.removePackage(MyWidgetConfigureActivity.widgetId, p.getPackageName());
                            finalHolder.statusView.setVisibility(View.GONE);
                        }

                        // Posted after every add or remove that did not throw.
                        MainActivity.sendMessage(9);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            AppItem p = items.get(position);
            if (p != null) {
                try {
                    holder.nameView.setText(p.getName());
                    holder.packageView.setText(p.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checkbox and status view are derived from the stored set on each bind, so a
                // recycled row never keeps another package's tick.
                if(widgetSettings.containsPackage(MyWidgetConfigureActivity.widgetId, p.getPackageName())){
                    holder.checkBox.setChecked(true);
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.statusView.setVisibility(View.GONE);
                }

                // Theme selection 2 gives a black status background; any other value gives white.
                if (AppUtils.getThemeSelection(context) == 2){
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.black));
                } else {
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                try {
                    // setBackground needs API 16, so older versions use setBackgroundDrawable. An
                    // icon failure is caught so the checkbox is still set below.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        holder.iconView.setBackgroundDrawable(p.getAppInfo().loadIcon(packageManager));
                    else
                        holder.iconView.setBackground(p.getAppInfo().loadIcon(packageManager));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isChecked = widgetSettings.containsPackage(MyWidgetConfigureActivity.widgetId, p.getPackageName());
                holder.checkBox.setChecked(isChecked);
            }
        } catch (Exception e) {
            // Errors are only printed, and the row is returned as far as it was filled.
            e.printStackTrace();
        }

        return vi;
    }

    /**
     * Holds the row's child views so lookups happen once per inflated row.
     */
    private class PackageViewHolder {
        TextView nameView;
        CheckBox checkBox;
        ImageView iconView;
        TextView packageView;
        TextView statusView;
    }

    /**
     * Swaps the list and asks the ListView to redraw; selection lives in WidgetPrefs, not on the
     * items, so it carries over to the new list.
     */
    public void setItems(List<AppItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }
}
