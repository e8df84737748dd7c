/*
 * Follows the launcher path in Robolectric. It installs three packages through TestSupport, builds
 * StartActivity from a MAIN/LAUNCHER intent and drains every activity that StartActivity started.
 * It then builds MainActivity from the last of those intents and walks its view tree, printing the
 * text it finds. Output goes to stdout only, and nothing is asserted.
 */
package com.brilevex.rootpackagedisablerfree.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilevex.rootpackagedisablerfree.TestSupport;
import com.brilevex.rootpackagedisablerfree.activity.MainActivity;
import com.brilevex.rootpackagedisablerfree.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README example: starts the app as the launcher does, follows it to the main screen and prints
 * the texts that screen shows. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void startAsLauncher() {
        TestSupport.install("com.example.notes", "Notes", false);
        TestSupport.install("com.facebook.katana", "Facebook", true);
        TestSupport.install("com.android.settings", "Settings", true);

        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Each started intent overwrites this value, so if StartActivity chains through several
        // activities, the main screen is built from the last one.
        Intent main = null;
        for (Intent i = shadowOf(start).getNextStartedActivity(); i != null; i = shadowOf(start).getNextStartedActivity()) {
            System.out.println("started: " + i.getComponent().getShortClassName());
            main = i;
        }
        // visible() attaches the decor view to a window, which the isShown and
        // getGlobalVisibleRect checks in print depend on.
        Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        System.out.println("--- main screen ---");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and prints non-empty TextView text in tree order. A view that
     * fails either check is skipped together with all of its children.
     */
    private static void print(View view) {
        // Only what is on the screen: the pages beside the selected tab lie outside it.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
