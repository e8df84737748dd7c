/*
 * Robolectric tests of the launch path and the two help screens. start() runs StartActivity,
 * checks that it finishes, and drains every intent it started. The first test compares that list
 * before and after the app becomes profile owner. The help and root-help screens are then driven
 * through their buttons, and the root screen's up navigation is checked.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The screens a launch starts, topmost first.
     */
    private static List<String> start() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        assertTrue(start.isFinishing());
        List<String> started = new ArrayList<>();
        // getNextStartedActivity removes the intent it returns, so the loop stops at null after
        // the last one.
        for (Intent i = shadowOf(start).getNextStartedActivity(); i != null; i = shadowOf(start).getNextStartedActivity()) {
            started.add(i.getComponent().getShortClassName());
        }
        return started;
    }

    @Test
    public void firstRunShowsHelpOverMainAndHelpOkLeadsStraightToMain() {
        // No root and no owner here: the root help screen goes on top as well.
        assertEquals(Arrays.asList(".activity.RootActivity", ".activity.HelpActivity", ".activity.MainActivity"), start());

        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        // The ad network never fills, so the banner hides itself.
        shadowOf(Looper.getMainLooper()).idle();
        // The banner is hidden once the posted work has run.
        assertEquals(View.GONE, help.findViewById(R.id.adView).getVisibility());
        // OK only finishes the help screen; MainActivity was already started beneath it.
        help.findViewById(R.id.okie_bt).performClick();
        assertTrue(help.isFinishing());

        // Once the app is profile owner, neither help screen is started, only MainActivity.
        TestSupport.makeProfileOwner();
        assertEquals(Collections.singletonList(".activity.MainActivity"), start());
    }

    @Test
    public void rootHelpSearchesHowToRootThisDevice() {
        // The manufacturer is set in lower case; the expected query shows it capitalised as Acme,
        // followed by the model.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        root.findViewById(R.id.search_how_to_root_bt).performClick();

        Intent search = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("How to root Acme X1", search.getStringExtra(SearchManager.QUERY));

        // The up arrow leads back to the main screen it is stacked on.
        assertTrue(root.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        // The parent intent names MainActivity, matching the start order seen in the first test.
        assertEquals(MainActivity.class.getName(), root.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
