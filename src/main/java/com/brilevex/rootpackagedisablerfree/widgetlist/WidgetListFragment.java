/*
 * Base class for the configure screen's list tabs. A subclass names its static list and tab index.
 * This class builds the adapter over that list and reads the list again on resume or refresh. It
 * also forwards a row tap to the host activity's package lookup and detail view, together with the
 * tab index. It works only inside MyWidgetConfigureActivity.
 */
package com.brilevex.rootpackagedisablerfree.widgetlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.adapter.WidgetPackageAdapter;
import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.widget.MyWidgetConfigureActivity;

import java.util.List;

/**
 * One tab of the widget configure screen: a list over one of MyWidgetConfigureActivity's static
 * lists, read again on each refresh. A row tap opens the package detail.
 */
public abstract class WidgetListFragment extends Fragment {

    /**
     * Stays null until onCreateView runs, which is why refresh does nothing before then.
     */
    private WidgetPackageAdapter adapter;

    /**
     * The static list this tab shows, read at the time of the call.
     */
    protected abstract List<AppItem> getPackages();

    /**
     * The tab's index in the configure screen.
     */
    protected abstract int getTab();

    public void refresh() {
        if (adapter != null) {
            adapter.setItems(getPackages());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_listapp, container, false);
        // The last argument is null, so this adapter has no handler through which to ask for a
        // refresh.
        adapter = new WidgetPackageAdapter(getActivity(), R.layout.row_detail_package_widget, getPackages(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the adapter rather than from getPackages, so it matches
                // the tapped row even if the static list has been reassigned since.
                AppItem app = adapter.getItemAt(i);
                // The cast throws if another activity hosts this fragment.
                MyWidgetConfigureActivity activity = (MyWidgetConfigureActivity) getActivity();
                activity.showPackageDetail(activity.findPackage(app.getPackageName()), getTab());
            }
        });
        return listView;
    }
}
