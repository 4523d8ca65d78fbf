/*
 * Runs MyApp's startup and helper behaviour under Robolectric: its preferences and id, the crash
 * handler it installs, the confirmation overlay, the first X5 setup that opens WaitingForLoading,
 * memory trimming, and the waiting screen's timer stopping. Robolectric has already created the
 * application before each test, so tests that change the X5 preferences call onCreate again to
 * rerun startup with those values. Main-looper work is run with idle or idleFor, while the timer
 * test waits in real time because its ticks come from another thread.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.norvolix.knowledgeAll.utils.WaitingForLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    @Test
    public void appStartsWithMyAppItsPreferencesAndId() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app), app.prefs);
        assertEquals("Wrong!", MyApp.id);
        String id = MyApp.setId(app);
        assertEquals(32, id.length());
        assertEquals(id, MyApp.getId(app));
    }

    @Test
    public void mainThreadExceptionReachesCrashHandler() {
        RuntimeException crash = new IllegalStateException("boom");
        // What the platform does when the main thread's loop throws.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
        // ShadowLog keeps every android.util.Log call; the first entry under this tag must carry
        // the very throwable that was passed in.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("百问千识程序，异常处理中...").get(0);
        assertEquals(crash, item.throwable);
    }

    @Test
    public void confirmationOverlayShowsItsMessageAndCallsBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        boolean[] done = {false};
        // The overlay's views are added into the activity, and the callback runs only after
        // main-looper time passes.
        MyApp.ConfirmationOverlay(activity, "注册成功！", 0, () -> done[0] = true);
        TextView message = activity.findViewById(R.id.wearable_support_confirmation_overlay_message);
        assertEquals("注册成功！", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        // Advancing the main looper's clock three seconds runs the overlay's delayed work: the
        // callback fires and the message view is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(done[0]);
        assertEquals(null, activity.findViewById(R.id.wearable_support_confirmation_overlay_message));
    }

    @Test
    public void firstX5SetupOpensWaitingScreenWhichHearsTheCoreInit() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // X5 on with X5Initial off is the first-setup case; commit writes synchronously, so
        // onCreate reads these values.
        prefs.edit().putBoolean("X5", true).putBoolean("X5Initial", false).commit();
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WaitingForLoading.class.getName(), started.getComponent().getClassName());
        ActivityController<WaitingForLoading> waiting = Robolectric.buildActivity(WaitingForLoading.class, started).setup();
        // Idling delivers the core-init result to the waiting screen, which toasts, records
        // X5Initial and finishes itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已经成功安装，请享用", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("X5Initial", false));
        assertTrue(waiting.get().isFinishing());
    }

    @Test
    public void criticalMemoryPressureLeavesTheScreenOpen() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        ((MyApp) RuntimeEnvironment.getApplication()).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertFalse(screen.isFinishing()); // reached only if the process goes on
    }

    @Test
    public void waitingScreenClosedBeforeTheCoreInitStopsTicking() throws InterruptedException {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("X5", true).putBoolean("X5Initial", false).commit();
        app.onCreate();
        WaitingForLoading waiting = Robolectric.buildActivity(WaitingForLoading.class, shadowOf(app).getNextStartedActivity())
                .create().start().resume().pause().stop().destroy().get();
        // The progress read right after destroy must be unchanged after more than one tick's worth
        // of time.
        int progress = waiting.progressBar.getProgress();
        Thread.sleep(1500); // the timer ticks each second on its own thread
        assertEquals(progress, waiting.progressBar.getProgress());
    }
}
