/*
 * Binds a list of AppItem rows, each showing name, optional package name, icon, a favorite star
 * and a checkbox that mirrors whether the package is disabled. Ticking the checkbox calls
 * PackageToggler.disable and unticking calls enable. The result is then confirmed by re-reading
 * PackageToggler.isEnabled before the row is updated, and the Handler given at construction gets
 * an empty message 0. The star toggles membership in FavoriteStore and posts
 * MainActivity.sendMessage(9). Three display flags are cached from AppPrefs at construction and
 * refreshed by setItems, and the running label depends on the static MainActivity.runningPackages
 * collection.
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
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.activity.MainActivity;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;
import com.brilevex.rootpackagedisablerfree.data.FavoriteStore;
import com.brilevex.rootpackagedisablerfree.util.AppUtils;

import java.util.List;

public class PackageListAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Backing list read by getCount, getItem and getView instead of the list held by ArrayAdapter,
     * so setItems can swap it without going through ArrayAdapter's add or clear.
     */
    private List<AppItem> items;
    private Handler handler;
    private PackageManager packageManager;
    private FavoriteStore favoriteStore;
    private AppPrefs settings;
    /**
     * Cached display flags that getView reads instead of querying AppPrefs for each row, so a
     * changed preference only shows after the next setItems.
     */
    private boolean showPackageName;
    private boolean showAppStatus;
    private boolean showRunningStatus;

    /**
     * Needs settings to be assigned first; it is called at the end of the constructor and from
     * setItems.
     */
    private void loadPreferences() {
        showPackageName = settings.getBoolean("pref_show_package_name", true);
        showAppStatus = settings.getBoolean("pref_show_app_status", true);
        showRunningStatus = settings.getBoolean("pref_show_running_status", true);
    }

    public PackageListAdapter(Context context, int textViewResourceId,
                              List<AppItem> objects, Handler h) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.handler = h;
        favoriteStore = new FavoriteStore();
        packageManager = context.getPackageManager();
        // settings is assigned here, before loadPreferences runs below and reads through it.
        settings = AppPrefs.getInstance(context);

        //get preferences value once
        loadPreferences();
    }

    @Override
    public Object getItem(int index) {

        return getItemAt(index);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView draws nothing instead of failing.
        return (items != null) ? items.size() : 0;
    }

    public AppItem getItemAt(int pos) {
        // Returns null only when the list is null; a position outside the list throws
        // IndexOutOfBoundsException from List.get.
        return (items != null) ? items.get(pos) : null;
    }

    public boolean isRunning(String packageName) {
        // Reads the static MainActivity.runningPackages; a null collection counts as not running,
        // so no row shows a running label until it is filled.
        return (MainActivity.runningPackages != null && MainActivity.runningPackages.contains(packageName));
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so it does not stay with an app when the list is reordered
        // or replaced.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        PackageViewHolder holder = null;
        View vi = convertView;

        try {

            // A recycled row already carries its holder in its tag, set when it was first inflated
            // below, so the view lookups run once per inflated row.
            if (vi != null) {
                holder = (PackageViewHolder) vi.getTag();
            } else {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = mInflater.inflate(R.layout.row_detail_package, null);
                holder = new PackageViewHolder();
                holder.nameView = vi.findViewById(R.id.app_name);
                holder.packageView = vi.findViewById(R.id.app_package);
                holder.iconView = vi.findViewById(R.id.app_icon);
                holder.checkBox = vi.findViewById(R.id.checkBox1);
                holder.statusView = vi.findViewById(R.id.app_status);
                holder.ramInfoView = vi.findViewById(R.id.app_ram_info);

                holder.favoriteView = vi.findViewById(R.id.favorite_iv);
                vi.setTag(holder);
            }

            final PackageViewHolder finalHolder = holder;
            // The listener is replaced on every bind because a recycled row may now show a
            // different position. By the time onClick runs the CheckBox has already flipped, so
            // isChecked gives the requested state: checked means disable, unchecked means enable.
            finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppItem p = items.get(position);
                        if (finalHolder.checkBox.isChecked()) {
                            PackageToggler.disable(context, p.getPackageName());
                            // The state is read back instead of trusted; if the package is still
                            // enabled the box is unticked again, the status view hidden and the
                            // running label shown.
                            boolean isDisabled = !PackageToggler.isEnabled(context, p.getPackageName());
                            if (isDisabled) {
                                Toast.makeText(context, context.getString(R.string.package_disabled) + p.getPackageName(),
                                               Toast.LENGTH_LONG).show();
                                finalHolder.statusView.setVisibility(View.VISIBLE);
                                finalHolder.ramInfoView.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(context, R.string.package_disable_error, Toast.LENGTH_SHORT).show();
                                finalHolder.checkBox.setChecked(false);
                                finalHolder.statusView.setVisibility(View.GONE);

                                finalHolder.ramInfoView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            PackageToggler.enable(context, p.getPackageName());

                            // Same read-back for enabling; on failure the box is re-ticked and the
                            // status view shown, so the row keeps matching the real package state.
                            boolean isEnabled = PackageToggler.isEnabled(context, p.getPackageName());

                            if (isEnabled) {
                                finalHolder.ramInfoView.setVisibility(View.GONE);
                                Toast.makeText(context,
                                               context.getString(R.string.package_enabled)
                                                       + p.getPackageName(),
                                               Toast.LENGTH_LONG).show();
                                finalHolder.statusView.setVisibility(View.GONE);

                            } else {
                                Toast.makeText(context, R.string.package_disable_error, Toast.LENGTH_SHORT).show();
                                finalHolder.checkBox.setChecked(true);
                                finalHolder.statusView.setVisibility(View.VISIBLE);
                                finalHolder.ramInfoView.setVisibility(View.GONE);
                            }
                        }

                        // Sent after either branch, including failed toggles, so the Handler's
                        // owner hears of every attempt that gets this far.
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            });

            finalHolder.favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppItem p = items.get(position);

                        // Flips favorite membership and swaps the icon right away, so the row does
                        // not wait for a rebind.
                        if (favoriteStore.isFavorite(context, p.getPackageName())) {
                            favoriteStore.removeFavorite(context, p.getPackageName());
                            finalHolder.favoriteView.setImageResource(R.drawable.favorite_disabled_icon);

                            Toast.makeText(context, context.getString(R.string.remove_favorite_success), Toast.LENGTH_SHORT).show();
                        } else {
                            favoriteStore.addFavorite(context, p.getPackageName());
                            finalHolder.favoriteView.setImageResource(R.drawable.favorite_enabled_icon);

                            Toast.makeText(context, context.getString(R.string.add_favortite_susscess), Toast.LENGTH_SHORT).show();
                        }

                        // Posted only when the store calls did not throw; an exception skips it
                        // and shows a short failure toast instead.
                        MainActivity.sendMessage(9);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Reads the same items list as the click handlers, which look it up again at click
            // time by the captured position.
            AppItem p = items.get(position);
            if (p != null) {
                try {
                    holder.nameView.setText(p.getName());
                    if (showPackageName) {
                        holder.packageView.setText(p.getPackageName());
                        holder.packageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.packageView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // isFavorite loads the whole favorites list for each row bound.
                if (isFavorite(p.getPackageName())) {
                    holder.favoriteView.setImageResource(R.drawable.favorite_enabled_icon);
                } else {
                    holder.favoriteView.setImageResource(R.drawable.favorite_disabled_icon);
                }

                // Set for every disabled package, whether or not its status view is shown, so the
                // running label below can appear only for enabled packages.
                boolean statusChecked = false;

                boolean isEnabled = PackageToggler.isEnabled(context, p.getPackageName());

                if (isEnabled) {
                    holder.statusView.setVisibility(View.GONE);
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                    if (showAppStatus) {
                        holder.statusView.setVisibility(View.VISIBLE);
                        statusChecked = true;
                    } else {
                        holder.statusView.setVisibility(View.GONE);
                        statusChecked = true;
                    }
                }

                // Theme selection 2 gives the status view a black background; any other value
                // gives white.
                if (AppUtils.getThemeSelection(context) == 2) {
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.black));
                } else {
                    holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                try {
                    // Below API 16 only setBackgroundDrawable exists; from 16 on setBackground is
                    // used. A failed icon load is caught here so the rest of the row still binds.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        holder.iconView.setBackgroundDrawable(p.getAppInfo().loadIcon(packageManager));
                    else
                        holder.iconView.setBackground(p.getAppInfo().loadIcon(packageManager));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Running
                if (isRunning(p.getPackageName())) {
                    p.setRunningState(1);
                    p.setMemoryUsage(0.0);
                } else {
                    p.setRunningState(2);
                }

                // Example: an enabled package found in runningPackages gets state 1 with
                // statusChecked false, so the label reads "is running" and is visible if
                // showRunningStatus is true; a disabled running package never shows it.
                if (!statusChecked && p.getRunningState() == 1) {
                    holder.ramInfoView.setText("is running");

                    if (showRunningStatus)
                        holder.ramInfoView.setVisibility(View.VISIBLE);
                    else
                        holder.ramInfoView.setVisibility(View.GONE);
                } else {
                    holder.ramInfoView.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            // Any failure while binding is only printed, and the possibly partly filled row is
            // still returned.
            e.printStackTrace();
        }

        return vi;
    }


    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class PackageViewHolder {
        TextView nameView;
        CheckBox checkBox;
        ImageView iconView;
        TextView packageView;
        TextView statusView;
        TextView ramInfoView;
        ImageView favoriteView;
    }

    /**
     * Linear scan of the stored favorites using exact, case-sensitive equality; a null list means
     * no favorites.
     */
    public boolean isFavorite(String packageName) {
        List<String> favoriteList = favoriteStore.getFavorites(context);
        if (favoriteList != null) {
            for (String itemName : favoriteList) {
                if (itemName.equals(packageName))
                    return true;
            }
        }

        return false;
    }

    /**
     * Replaces the backing list, asks the ListView to redraw and re-reads the display flags, the
     * only place after construction where they change.
     */
    public void setItems(List<AppItem> items) {
        this.items = items;

        notifyDataSetChanged();

        loadPreferences();
    }

}
