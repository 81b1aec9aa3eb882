/*
 * Boots the app under Robolectric the way a device launcher would. The StandIns rule brings up the
 * local servers first. start() resolves the manifest's launcher activity through the package
 * manager and drives it through setup. print then walks the window's view tree depth first and
 * prints each visible view that has an app resource id, with its text when it is a TextView.
 */
package com.drasabex.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app (README: "Start the app"): the stand-in servers, then the manifest's launcher
 * activity under Robolectric, and prints the views (and texts) its first screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void start() throws Exception {
        // The launch intent is read from the manifest, so whatever activity is declared as
        // launcher is the one started.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the first
        // screen is laid out before it is printed.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName() + " against " + standIns.server.url());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view is printed only when its id has 0x7f as its top byte, the package id of the app's
        // own resources. Views with no id fail the > 0 test, and framework ids fail the byte test.
        // Both kinds are still recursed into.
        if (view.isShown() && view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " " + text);
        }
        // The type check sits in the loop condition, so a plain View runs no rounds and ends the
        // recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
