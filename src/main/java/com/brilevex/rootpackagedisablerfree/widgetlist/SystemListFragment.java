/*
 * Gives WidgetListFragment the static systemPackages list and index 2, which is passed on with
 * each detail tap. The field is read again on every refresh, so a newly assigned list shows up.
 */
package com.brilevex.rootpackagedisablerfree.widgetlist;

import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.widget.MyWidgetConfigureActivity;

import java.util.List;

/**
 * Tab 2 of the widget configure screen.
 */
public class SystemListFragment extends WidgetListFragment {

    @Override
    protected List<AppItem> getPackages() {
        return MyWidgetConfigureActivity.systemPackages;
    }

    @Override
    protected int getTab() {
        return 2;
    }
}
