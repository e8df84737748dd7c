/*
 * Shows only the apps stored as favorites, taken from MainActivity.allApps in the order
 * FavoriteStore returns them, and opens a package's detail screen on tap. refreshList recomputes
 * that list, stores it in the static MainActivity.filteredApps, and hands it to the adapter. It
 * runs on resume, on any message to refreshHandler (which the adapter holds), and after a
 * pull-to-refresh.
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
import com.brilevex.rootpackagedisablerfree.data.FavoriteStore;
import com.brilevex.rootpackagedisablerfree.data.PackageDetail;

import java.util.ArrayList;
import java.util.List;

public class FilteredAppListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private MainActivity mainActivity;
    private ListView listView;
    private List<AppItem> apps;
    private PackageListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onCreate; filterFavorites also creates it if it is still null.
     */
    private FavoriteStore favoriteStore;

    private List<AppItem> filterFavorites(List<AppItem> inputApps)
    {
        // The outer loop runs over stored names and the inner loop over inputApps, so the output
        // follows stored order: favorites [b, a] with input [a, b, c] give [b, a]. Matching
        // ignores case, so a name stored twice, or two apps whose package names differ only by
        // case, produce repeated rows. If anything throws, for example when inputApps is null, the
        // rows gathered so far are returned.
        List<AppItem> favoriteApps = null;

        try
        {
            favoriteApps = new ArrayList<>();

            if(favoriteStore == null)
            {
                favoriteStore = new FavoriteStore();
            }

            //--- Keep only the apps whose package is in the stored list, in the stored order
            for(String packageName : favoriteStore.getFavorites(mainActivity))
            {
                for(AppItem app : inputApps)
                {
                    if(app.getPackageName().equalsIgnoreCase(packageName))
                    {
                        favoriteApps.add(app);
                    }
                }
            }
        }
        catch(Exception exe)
        {
            exe.printStackTrace();
        }

        return favoriteApps;
    }

    public void refreshList()
    {
        // Skipped before onCreateView has made the adapter.
        if(adapter != null)
        {
            // Recomputed from allApps on every call, so changes to the stored favorites appear on
            // the next resume, handler message or refresh.
            MainActivity.filteredApps = filterFavorites(MainActivity.allApps);
            apps = MainActivity.filteredApps;
            adapter.setItems(MainActivity.filteredApps);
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

        // Only a MainActivity host works here; any other host fails this cast.
        mainActivity = (MainActivity)getActivity();
        favoriteStore = new FavoriteStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listapp_refresh, container, false);
        listView = v.findViewById(R.id.listview);
        // Until refreshList runs in onResume, the list shows whatever MainActivity.filteredApps
        // already holds.
        apps = MainActivity.filteredApps;
        adapter = new PackageListAdapter(getActivity(), R.layout.row_detail_package_widget, apps, refreshHandler);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try
                {
                    if(apps != null)
                    {
                        // Index i is taken from apps, which refreshList keeps equal to the
                        // adapter's list. The detail screen is opened with 3, the same tab index
                        // this fragment selects after a refresh.
                        AppItem app = apps.get(i);

                        if(app != null)
                        {
                            PackageDetail detail = mainActivity.findPackageDetail(app.getPackageName());

                            if(detail != null)
                            {
                                mainActivity.openPackageDetail(detail, 3);
                            }
                        }

                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        swipeRefresh = v.findViewById(R.id.activity_main_swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(this);

        return v;
    }

    /**
     * Any message recomputes the favorites; the no-argument Handler binds to the looper of the
     * thread that constructs the fragment.
     */
    private Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            refreshList();
        }
    };

    @Override
    public void onRefresh() {
        // After reloadApps, refreshList filters the reloaded allApps against the favorites, then
        // tab 3 is selected and the spinner is hidden.
        swipeRefresh.setRefreshing(true);
        mainActivity.reloadApps();
        refreshList();
        mainActivity.tabLayout.getTabAt(3).select();
        swipeRefresh.setRefreshing(false);
    }
}
