/*
 * Shows MainActivity's static tabTwoApps list in a pull-to-refresh list and opens a package's
 * detail when a row is tapped. The fragment and its adapter share that static list. refreshList
 * reads it again on resume, whenever the adapter posts a message to refreshHandler, and after a
 * pull-to-refresh. The host activity supplies the detail lookup, the reload and the tab layout, so
 * this fragment works only inside MainActivity.
 */
package com.brilevex.rootpackagedisablerfree.mainlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.activity.MainActivity;
import com.brilevex.rootpackagedisablerfree.adapter.PackageListAdapter;
import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.data.PackageDetail;

import java.util.List;

public class AppListTabTwoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set by a cast in onCreate, which throws ClassCastException under any other host activity.
     */
    private MainActivity mainActivity;
    private ListView listView;
    private List<AppItem> apps;
    private PackageListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Does nothing until onCreateView has made the adapter. apps is pointed at the same list the
     * adapter shows, so a click position indexes the matching item.
     */
    public void refreshList()
    {
        if(adapter != null)
        {
            apps = MainActivity.tabTwoApps;
            adapter.setItems(MainActivity.tabTwoApps);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listapp_refresh, container, false);
        listView = v.findViewById(R.id.listview);
        apps = MainActivity.tabTwoApps;
        // refreshHandler is a field initializer, so it already exists here; the adapter can post
        // any message to it to trigger refreshList.
        adapter = new PackageListAdapter(getActivity(), R.layout.row_detail_package_widget, apps, refreshHandler);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try
                {
                    if(apps != null)
                    {
                        // The position is used as an index into apps. This depends on apps and the
                        // adapter holding the same list.
                        AppItem app = apps.get(i);

                        if(app != null)
                        {
                            // If the lookup finds no detail, the tap is ignored.
                            PackageDetail detail = mainActivity.findPackageDetail(app.getPackageName());

                            if(detail != null)
                            {
                                // The 2 matches this fragment's tab index, which onRefresh also
                                // selects.
                                mainActivity.openPackageDetail(detail, 2);
                            }
                        }

                    }

                }
                catch (Exception e)
                {
                    // Any failure, such as an index past the end after the list has changed, is
                    // only logged, and the tap does nothing.
                    e.printStackTrace();
                }
            }
        });

        swipeRefresh = v.findViewById(R.id.activity_main_swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(this);

        return v;
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * fragment, and handleMessage runs on that thread.
     */
    private Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // The message code is ignored; any message from the adapter triggers a full refresh.
            refreshList();
        }
    };

    @Override
    public void onRefresh() {
        // The reload and refresh run synchronously inside this call, so the spinner is turned on
        // and off before onRefresh returns.
        swipeRefresh.setRefreshing(true);
        // reloadApps finishes before refreshList reads tabTwoApps again.
        mainActivity.reloadApps();
        refreshList();
        // The host's tab layout must have an index 2; otherwise getTabAt returns null and this
        // throws.
        mainActivity.tabLayout.getTabAt(2).select();
        swipeRefresh.setRefreshing(false);
    }
}
