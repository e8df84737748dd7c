/*
 * Gives WidgetListFragment the static searchResults list and index 3, which is passed on with each
 * detail tap. The field is read again on every refresh, so new search results show up.
 */
package com.brilevex.rootpackagedisablerfree.widgetlist;

import com.brilevex.rootpackagedisablerfree.data.AppItem;
import com.brilevex.rootpackagedisablerfree.widget.MyWidgetConfigureActivity;

import java.util.List;

/**
 * Tab 3 of the widget configure screen.
 */
public class SearchListFragment extends WidgetListFragment {

    @Override
    protected List<AppItem> getPackages() {
        return MyWidgetConfigureActivity.searchResults;
    }

    @Override
    protected int getTab() {
        return 3;
    }
}
