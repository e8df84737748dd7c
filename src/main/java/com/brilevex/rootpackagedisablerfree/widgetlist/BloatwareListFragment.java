/*
 * Supplies WidgetListFragment with the static bloatwarePackages list and index 1, which is passed
 * on with each detail tap. The field is read again on every refresh, so a newly assigned list
 * shows up.
 */
package com.brilevex.rootpackagedisablerfree.widgetlist;

import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.widget.MyWidgetConfigureActivity;

import java.util.List;

/**
 * Tab 1 of the widget configure screen.
 */
public class BloatwareListFragment extends WidgetListFragment {

    @Override
    protected List<AppItem> getPackages() {
        return MyWidgetConfigureActivity.bloatwarePackages;
    }

    @Override
    protected int getTab() {
        return 1;
    }
}
