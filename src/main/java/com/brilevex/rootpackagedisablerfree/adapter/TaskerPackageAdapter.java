/*
 * Binds SelectableApp rows, each with name, package name, icon and a selection checkbox, for
 * choosing a set of packages. A click copies the checkbox state to the row's item and to the first
 * entry in the static TaskerActivity.allApps whose package name matches ignoring case, keeping the
 * two in step. Icons are loaded once through AppUtils and cached on the item.
 * setCheckedForPackages marks given packages in bulk on this adapter's own list.
 */
package com.brilevex.rootpackagedisablerfree.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.activity.TaskerActivity;
import com.brilevex.rootpackagedisablerfree.data.SelectableApp;
import com.brilevex.rootpackagedisablerfree.data.WidgetPrefs;
import com.brilevex.rootpackagedisablerfree.util.AppUtils;

import java.util.ArrayList;

public class TaskerPackageAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Backing list read by getCount, getItem and getView; setItems replaces it and redraws.
     */
    private ArrayList<SelectableApp> items;
    private PackageManager packageManager;
    private WidgetPrefs settings;

    @Override
    public Object getItem(int index) {

        return getItemAt(index);
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    public SelectableApp getItemAt(int pos) {
        // Null only for a null list; an out-of-range position throws from List.get.
        return (items != null) ? items.get(pos) : null;
    }

    public void setItems(ArrayList<SelectableApp> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position, so it is not stable across setItems.
        return pos;
    }

    public TaskerPackageAdapter(Context context, int textViewResourceId,
                                ArrayList<SelectableApp> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;

        settings = WidgetPrefs.getInstance(context);
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        View vi = convertView;

        try {

            PackageViewHolder holder;
            // convertView is null only for a fresh row; otherwise its tag already holds the holder
            // set here.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = mInflater.inflate(R.layout.row_detail_package_widget, null);
                holder = new PackageViewHolder();
                holder.nameView = vi.findViewById(R.id.app_name);
                holder.packageView = vi.findViewById(R.id.app_package);
                holder.iconView = vi.findViewById(R.id.app_icon);
                holder.checkBox = vi.findViewById(R.id.checkBox1);
                vi.setTag(holder);
            } else {
                holder = (PackageViewHolder) convertView.getTag();
            }

            final PackageViewHolder finalHolder = holder;
            // Reattached on each bind so a recycled row acts on its current position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SelectableApp p = items.get(position);

                        // The item p is only updated when a matching entry exists in allApps; with
                        // no match the click changes neither, and the next bind resets the box
                        // from p.
                        for (SelectableApp a: TaskerActivity.allApps){
                            if (p.getPackageName().equalsIgnoreCase(a.getPackageName())){
                                a.setChecked(finalHolder.checkBox.isChecked());
                                p.setChecked(finalHolder.checkBox.isChecked());
                                // Stops at the first match, so a duplicate package name later in
                                // allApps keeps its old state.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            SelectableApp p = items.get(position);
            if (p != null) {
                try {
                    holder.nameView.setText(p.getName());
                    holder.packageView.setText(p.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set from the item on each bind so a recycled row does not keep another app's
                // tick.
                holder.checkBox.setChecked(p.isChecked());

                try {
                    // The icon is cached on the item after its first successful load. A null
                    // result clears the recycled view's previous icon, and loading is tried again
                    // on the next bind.
                    Drawable appIcon = p.getIcon();
                    if (appIcon == null) {
                        appIcon = AppUtils.getAppIcon(packageManager, p.getPackageName());
                        p.setIcon(appIcon);
                    }
                    if (appIcon != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                            holder.iconView.setBackgroundDrawable(appIcon);
                        else
                            holder.iconView.setBackground(appIcon);
                    } else {
                        holder.iconView.setBackgroundDrawable(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure null is returned instead of the row.
            vi = null;
        }

        return vi;
    }

    private class PackageViewHolder {
        TextView nameView;
        CheckBox checkBox;
        ImageView iconView;
        TextView packageView;
    }

    /**
     * Compares every given package with every item, ignoring case, and marks all matches,
     * duplicates included; for example ["com.a"] with checked true ticks an item whose package
     * name is "COM.A". allApps is not touched, and the redraw is requested even when the list is
     * null.
     */
    public void setCheckedForPackages(ArrayList<String> packages, boolean checked){
        if (items != null) {

            for(String s: packages){
                for (SelectableApp a : items) {
                    if (a.getPackageName().equalsIgnoreCase(s)) {
                        a.setChecked(checked);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }
}
