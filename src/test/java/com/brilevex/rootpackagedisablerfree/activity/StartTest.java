package com.brilevex.rootpackagedisablerfree.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsHelpOverMain() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Intent first = shadowOf(start).getNextStartedActivity();
        for (Intent i = first; i != null; i = shadowOf(start).getNextStartedActivity()) System.out.println(i);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, first).setup().get();
        System.out.println(main.tabLayout.getTabCount() + " " + main.tabLayout.getTabAt(main.tabLayout.getSelectedTabPosition()).getText());
    }
}
