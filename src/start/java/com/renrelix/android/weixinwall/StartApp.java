/*
 * Runs the app under Robolectric from the package's launch intent and follows its chain of
 * screens. Each activity is built through setup and its visible view tree is printed; if it
 * finished itself, the next intent it started becomes the next screen. The walk ends at the first
 * activity that stays open or that finished without starting another. print descends depth-first,
 * printing web view URLs, text and content descriptions, and turns each ViewPager to every page in
 * turn.
 */
package com.renrelix.android.weixinwall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, as a phone's launcher would, and prints what
 * each screen shows. Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // setup runs create, start and resume and makes the window visible, so an activity
            // that finishes in those callbacks is already marked finishing when checked below.
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // Only a finishing activity hands over; one that started another screen but stayed
            // open ends the walk, as does one that finished without starting anything, since the
            // next intent is then null.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The launch intent names its component by class name, which is loaded from the
            // classpath; a missing class stops the run with an unchecked exception.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree of an INVISIBLE or GONE view, so only what a user
        // could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Branch order matters: WebView and ViewPager are ViewGroups, so they are tested before
        // the generic ViewGroup branch, which would otherwise walk all their children.
        if (view instanceof WebView) {
            System.out.println("WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                // Idling the main looper lets the pager lay out the newly selected page before its
                // children are inspected.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("-- page " + (page + 1));
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // The pager also keeps neighbouring pages as children; only the child whose
                    // left edge equals the scroll offset is on screen, so with pages 1080 pixels
                    // wide, page 2 prints only the child at left 1080.
                    if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                        print(pager.getChildAt(i));
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.getContentDescription() != null) {
            System.out.println(view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
    }
}
