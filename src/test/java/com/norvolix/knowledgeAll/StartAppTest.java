/*
 * Two Robolectric tests run on a 227dp round watch screen with native graphics, so that drawing
 * produces real pixels. The first test checks that the launcher intent leads to MainActivity,
 * waits until the start-up views are gone, draws and saves the screen, then checks the navigation
 * state. The second test starts MainActivity twice after storing the background address, and
 * requires a bitmap background both times.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/**
 * The start command (README): starts MyApp and the launcher activity under Robolectric with the
 * stand-in server, waits for the main screen, writes its picture to target/screen.png (or the
 * path in system property "screen") and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch")
public class StartAppTest {
    /**
     * The server has to be up before MyApp and MainActivity start asking it for their config.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Views removed at the end of a fade-out leave the screen with the next frame, as they would on a device. */
    static void settle(View view) {
        // The recursion goes depth-first through every ViewGroup; leaves return at once.
        if (!(view instanceof ViewGroup)) return;
        ((ViewGroup) view).clearDisappearingChildren();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) settle(((ViewGroup) view).getChildAt(i));
    }

    /**
     * Views that are not shown are cut off together with their whole subtree, and empty texts are
     * skipped, so out lists the readable texts in drawing order.
     */
    static void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void appStartsOnTheMainScreen() throws Exception {
        // Robolectric creates the manifest's application class, so MyApp's own start-up has
        // already run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = started.get();
        // The condition holds once the welcome view and progress bar are gone, the main fragment
        // is visible and no confirmation overlay is left. Only then is the screen in its final
        // state for the picture and the asserts.
        MainScreen.run(() -> activity.welcome != null && activity.welcome.getVisibility() == View.GONE
                && activity.mainFragment.isVisible() && activity.progressBar != null
                && activity.progressBar.getVisibility() == View.GONE
                && activity.findViewById(R.id.wearable_support_confirmation_overlay_message) == null);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it matches the configured watch
        // screen.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Settling before draw keeps views that are still fading out from being painted into the
        // picture.
        settle(root);
        root.draw(new Canvas(picture));
        File file = new File(System.getProperty("screen", "target/screen.png"));
        // Going through the absolute file gives even a bare file name a parent directory, so
        // mkdirs has something to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        System.out.println("Screen written to " + file + "; visible texts:");
        for (String text : shown) System.out.println("  " + text);

        assertEquals(View.VISIBLE, activity.topNavigationDrawer.getVisibility());
        assertEquals(5, activity.navigationItems.size()); // translate, news, encyclopedia, home, dictionary
        // Position 3 is the fourth of the five items, home in the order noted above.
        assertEquals(3, activity.selectedPosition);
        assertTrue(activity.mainFragment.isVisible());
        assertTrue(activity.findViewById(R.id.baidu_search).isShown());
        started.destroy(); // its timers stop
    }

    @Test
    public void nextStartShowsTheBackgroundCachedInItsFile() {
        // the background the served config names, so that the config leaves it and the next start reads the cache
        MyApp.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("background", "https://examplesite.example/dl/bg5.jpg?c=1").commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Each activity is destroyed before the next one is built, so the second start finds only
        // what the first one left on file, not a live instance.
        for (int start = 0; start < 2; start++) {
            ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, launcher).setup();
            MainScreen.run(() -> started.get().background != null
                    && started.get().background.getDrawable() instanceof BitmapDrawable);
            started.destroy();
        }
    }
}
