/*
 * Opens the main screen from the launcher intent and waits until start-up shows the home page. It
 * then switches to the wanted page and drains what start-up started, keeping the controller so
 * that close() can destroy it later. run() is the waiting loop the other helpers use: it advances
 * the main looper and real time together until a condition holds.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the main screen, started as the launcher starts it, turned to one of its pages,
 * with the screens its start opened already taken off the started list.
 */
public final class MainScreen {
    /**
     * Only the last screen open() built; close() resets it to null.
     */
    private static ActivityController<MainActivity> opened;

    private MainScreen() {
    }

    public static MainActivity open(int page) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        opened = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity main = opened.get();
        run(() -> main.welcome != null && main.welcome.getVisibility() == View.GONE && main.mainFragment.isVisible());
        main.topNavigationDrawer.setCurrentItem(page, false);
        // selectedPosition and currentFragment follow the switch only after the looper runs.
        run(() -> main.selectedPosition == page && main.currentFragment.isVisible());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened (the new version page, ...) is not the page's doing
        }
        return main;
    }

    /** Destroys the screen open() started, so that its timers stop before the next test. */
    public static void close() {
        // Null when open() was never called or the screen was already closed.
        if (opened != null) opened.pause().stop().destroy();
        opened = null;
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds (10 s at most). */
    public static void run(BooleanSupplier condition) {
        // 200 rounds of 50 ms on the looper's clock plus 50 ms of sleep cap the wait at 10 s
        // either way, and background threads that post to the looper get real time to finish.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }
}
