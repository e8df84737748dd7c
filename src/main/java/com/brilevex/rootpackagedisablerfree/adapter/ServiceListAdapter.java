/*
 * Binds service components, given as PackageItem entries, to rows with a label, class name, a
 * running marker and a Switch showing whether the component is enabled. Flipping the switch is
 * acted on only when PackageToggler.rootStatus is 1. The component, addressed as package/class, is
 * then disabled or enabled through PackageToggler, PackageUtils.isComponentEnabled is read back,
 * and the switch is put back if the change did not take. setServices swaps the list and redraws.
 */
package com.brilevex.rootpackagedisablerfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.PackageItem;
import com.brilevex.rootpackagedisablerfree.util.PackageUtils;

import java.util.List;

public class ServiceListAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * Backing list for getCount, getItem and getView; setServices replaces it.
     */
    private List<PackageItem> services;
    private LayoutInflater inflater;

    public static final String TAG = ServiceListAdapter.class.getSimpleName();

    @Override
    public Object getItem(int index) {

        return getItemAt(index);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (services != null) ? services.size() : 0;
    }

    public PackageItem getItemAt(int pos) {
        // Returns null only for a null list; an out-of-range position throws from List.get.
        return (services != null) ? services.get(pos) : null;
    }

    public void setServices(List<PackageItem> services) {
        this.services = services;

        notifyDataSetChanged();
    }

    /**
     * The id argument is not used; the row layout is always row_detail_service.
     */
    public ServiceListAdapter(Context context, int id, List services) {
        super(context, R.layout.row_detail_service, services);
        this.services = services;
        this.context = context;
        // The inflater is fetched once here and reused for every row.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final PackageItem item = getItemAt(position);

        // Try to use a recycled view for this item, if possible
        if (view == null) {
            // Inflated against the parent without attaching, so the layout's own parameters are
            // kept; the holder goes into the tag for reuse.
            view = inflater.inflate(R.layout.row_detail_service, parent, false);
            view.setTag(new ServiceViewHolder(view));
        } else {
            // Otherwise, this view is being recycled
            view.setEnabled(true);
        }

        try {
            // Every view reaching this point carries a ServiceViewHolder in its tag, set when it
            // was inflated above.
            final ServiceViewHolder holder = (ServiceViewHolder) view.getTag();
            // Set the values for this view according to its component state
            holder.nameView.setText(item.label);
            holder.packageView.setText(item.className);

            if (item.isRunning) {
                holder.runningView.setVisibility(View.VISIBLE);
            } else {
                holder.runningView.setVisibility(View.GONE);
            }

            // The switch state comes from the installed component state, not from the item, on
            // every bind, and is set before this bind's listener is attached.
            holder.toggle.setChecked(PackageUtils.isComponentEnabled(context, item.packageName, item.className));

            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only react while the switch is shown on screen
                            if (holder.toggle.isShown()) {
                                // Without root status 1 nothing is changed: a toast warns and the
                                // switch is flipped back to its previous value.
                                if (PackageToggler.rootStatus != 1) {
                                    Toast.makeText(context, context.getString(R.string.warning_require_root_permission), Toast.LENGTH_LONG).show();

                                    holder.toggle.setChecked(!isChecked);
                                } else {
                                    // Unchecked means disable and checked means enable; both are
                                    // followed by a read-back of the component state.
                                    if (!isChecked) {

                                        PackageToggler.disable(context, item.packageName + "/" + item.className);

                                        if (!PackageUtils.isComponentEnabled(context, item.packageName, item.className)) {
                                            Toast.makeText(context, context.getString(R.string.service_disabled) + item.label, Toast.LENGTH_LONG).show();
                                        } else {
                                            // The disable did not take, so the switch returns to
                                            // on and an error toast is shown.
                                            holder.toggle.setChecked(!isChecked);
                                            Toast.makeText(context, R.string.service_error, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        PackageToggler.enable(context, item.packageName + "/" + item.className);

                                        if (PackageUtils.isComponentEnabled(context, item.packageName, item.className)) {
                                            Toast.makeText(context, context.getString(R.string.service_enabled) + item.label, Toast.LENGTH_LONG).show();
                                        } else {
                                            // The enable did not take, so the switch returns to
                                            // off and the error toast names the service.
                                            holder.toggle.setChecked(!isChecked);
                                            Toast.makeText(context, context.getString(R.string.service_error) + item.label, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
            );

        } catch (Exception e) {
            // Binding errors, such as a null item, are only printed; the view is still returned.
            e.printStackTrace();
        }

        return view;
    }

    class ServiceViewHolder {

        Switch toggle;
        TextView nameView;
        TextView packageView;
        TextView runningView;

        public ServiceViewHolder(View view) {
            this.toggle = view.findViewById(R.id.enable_disable_sw);
            this.nameView = view.findViewById(R.id.service_name_tv);
            this.packageView = view.findViewById(R.id.service_package_tv);
            this.runningView = view.findViewById(R.id.service_running_tv);
        }
    }

}
