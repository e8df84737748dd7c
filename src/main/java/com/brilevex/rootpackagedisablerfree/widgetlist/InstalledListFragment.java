/*
 * Supplies WidgetListFragment with the static userPackages list and index 0, which is passed on
 * with each detail tap. The field is read again on every refresh, so a newly assigned list shows
 * up.
 */
package com.brilevex.rootpackagedisablerfree.widgetlist;

import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.widget.MyWidgetConfigureActivity;

import java.util.List;

/**
 * Tab 0 of the widget configure screen.
 */
public class InstalledListFragment extends WidgetListFragment {

    @Override
    protected List<AppItem> getPackages() {
        return MyWidgetConfigureActivity.userPackages;
    }

    @Override
    protected int getTab() {
        return 0;
    }
}
