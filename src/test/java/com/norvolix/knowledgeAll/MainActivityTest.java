/*
 * Covers MainActivity end to end on Robolectric with the stub server: the start overlay,
 * first-start page, holiday caption, notice badge, palette theme and config-driven preferences. It
 * then covers an offline, banned start, the home page's search and buttons, stem-key paging,
 * ambient mode, brightness, swipe-to-close, and a config missing a key. launch() starts screens as
 * the launcher does and records them in opened, which close() destroys after each test. settle()
 * and MainScreen.run() wait on the looper until start-up work is done, and next() skips started
 * screens until the wanted one.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.bbs.Qaq;
import com.norvolix.knowledgeAll.songshu.XiaoSong;
import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.utils.Bookmark;
import com.norvolix.knowledgeAll.utils.BrowserToolsLayout;
import com.norvolix.knowledgeAll.utils.Donate;
import com.norvolix.knowledgeAll.utils.Notification;
import com.norvolix.knowledgeAll.utils.RadioActivity;
import com.norvolix.knowledgeAll.utils.VoiceInputActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    static SharedPreferences prefs() {
        // The same preferences MyApp uses, so tests read and seed what the screen itself reads.
        return MyApp.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Static so the static helpers can add to it; it is emptied after every test by close().
     */
    static final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** Closes the screens a test opened, so that their timers stop. */
    @After
    public void close() {
        opened.forEach(ActivityController::destroy);
        opened.clear();
    }

    /** Starts the main screen as the launcher does. */
    static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The controller is kept so that close() can destroy the screen and stop its timers.
        opened.add(Robolectric.buildActivity(MainActivity.class, launcher).setup());
        // Runs what setup posted to the main looper before the screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return opened.get(opened.size() - 1).get();
    }

    /** Starts the main screen and waits until its start-up work is done. */
    static MainActivity start() {
        return settle(launch());
    }

    static MainActivity settle(MainActivity main) {
        // latest_vn defaults to -2 here, so the check passes only once a sync has stored a
        // version; last_sync above 0 likewise means a sync time was written.
        MainScreen.run(() -> main.welcome != null && main.welcome.getVisibility() == View.GONE
                && main.progressBar != null && main.progressBar.getVisibility() == View.GONE
                && prefs().getLong("last_sync", 0) > 0 && prefs().getInt("latest_vn", -2) != -2);
        return main;
    }

    static Intent next(Activity activity, Class<?> screen) {
        Intent intent;
        // Screens started before the wanted one are consumed and lost, so tests must ask in start
        // order; implicit intents have no component and are skipped.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        // Reached when the started list runs out without a match.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; 7 March gives 0307.
        return String.format("%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    @Test
    public void startShowsCaptionBadgeAndThemeAndAppliesConfigAndAccount() {
        // nanoTime makes the id unique, so the server records added for it cannot collide with
        // those of other runs.
        String id = "h7-" + System.nanoTime();
        prefs().edit().putString("id", id).commit();
        ServerState.add("accounts", "id=" + id);
        // Dated today() so that this start picks the holiday up; Name and Url are URL-encoded, and
        // the caption and Baike query are checked against their decoded forms.
        ServerState.add("holidays", "d=" + today() + "&Name=%E9%95%BF%E5%9F%8E%E6%97%A5&Url=%E9%95%BF%E5%9F%8E");
        ShadowChoreographer.setPaused(true); // frames follow the test's clock: the short overlay of the start stays to be seen
        MainActivity main = launch();
        // Advances the looper clock by only 100 ms, so the start overlay is still on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((TextView) main.findViewById(R.id.wearable_support_confirmation_overlay_message)).getText()
                .toString().contains("登录彩虹社区"));
        ShadowChoreographer.setPaused(false);
        settle(main);

        // first start of this version: the new-version page, then once the help toast
        ShadowActivity.IntentForResult hello = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewVersionActivity.class.getName(), hello.intent.getComponent().getClassName());
        assertEquals(731, hello.requestCode);
        // The page is never run, so its cancelled result is handed back by hand; the help toast
        // and user_first=false follow from this result.
        shadowOf(main).receiveResult(hello.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("更多 -> 设置-帮助"));
        assertFalse(prefs().getBoolean("user_first", true));

        // the holiday caption and its tap
        TextView caption = main.findViewById(R.id.holiday_p);
        assertEquals("长城日", caption.getText().toString());
        caption.performClick();
        assertEquals("长城", next(main, BaikeSActivity.class).getStringExtra("query"));

        // the notice badge
        View badge = main.findViewById(R.id.notice_alert);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        // The notice screen gets an n extra, and the badge hides once tapped.
        assertTrue(next(main, Notification.class).hasExtra("n"));
        assertEquals(View.GONE, badge.getVisibility());

        // the background's palette colours became the theme
        MainScreen.run(() -> prefs().contains("color1"));
        // The palette colours are stored later than start-up, so the test waits for them and then
        // for MyApp's static muted colour to match.
        MainScreen.run(() -> MyApp.mutedColor == prefs().getInt("color1", 0));
        assertEquals(prefs().getInt("color2", 0), MyApp.vibrantColor);
        assertEquals(MyApp.mutedColor, ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());

        // config.properties: new version, UID, daily, background, upload, community open; the account
        assertTrue(ShadowToast.showedToast("应用已有新版可用！版本号：130"));
        assertTrue(ShadowToast.showedToast("数据已更新！"));
        assertEquals("5F1B2C3D4E5F60718293A4B5C6D7E8F9:FG=1", prefs().getString("UID", null));
        assertEquals("每天进步一点点", prefs().getString("daily", null));
        assertEquals("https://examplesite.example/dl/bg5.jpg?c=1", prefs().getString("background", null));
        assertTrue(prefs().getBoolean("upload", false));
        assertTrue(prefs().getBoolean("bbs_open", false));
        assertTrue(prefs().getBoolean("is_translate", false));
        assertTrue(prefs().getBoolean("bbs_id_registed", false));
        assertFalse(prefs().contains("die"));
    }

    @Test
    public void newVersionPageShowsTheVersionAsksOnceLinksThePolicyAndRegisters() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewVersionActivity.class); // as MainActivity opens it
        NewVersionActivity hello = Robolectric.buildActivity(NewVersionActivity.class, intent).setup().get();
        assertEquals("当前版本：1.2.0", ((TextView) hello.findViewById(R.id.verson)).getText().toString().trim());
        assertEquals("应用须知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(prefs().getBoolean("hello", true)); // asked, not yet accepted
        // Accepting the dialog clears hello; the looper is idled so the click's work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("hello", true));
        // The first clickable span in this text is the policy link, and clicking it opens the
        // in-app viewer.
        TextView policy = hello.findViewById(R.id.notifyPrivacy);
        ((Spannable) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        Intent page = shadowOf(hello).getNextStartedActivity();
        assertEquals(MainParser.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getDataString().startsWith("https://app-site.example/"));
        // Registration finishes in the background, so the test waits for the flag before reading
        // the server record for this device's id.
        MainScreen.run(() -> prefs().getBoolean("registed", false));
        assertEquals("1.2.0", ServerState.find("registrations", "id", MyApp.getId(hello)).getString("version"));
        hello.findViewById(R.id.verson_finish).performClick();
        assertTrue(hello.isFinishing());
    }

    @Test
    public void offlineAppBannedDeviceBrokenBackgroundAndFortiethStart() throws Exception {
        // A private copy of the stub data, so the config written below affects only this test.
        Path data = Files.createTempDirectory("h7-data");
        try (Stream<Path> files = Files.list(Paths.get("stubs/data"))) {
            // Only regular files are copied; subfolders are left out.
            for (Path f : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(f)) Files.copy(f, data.resolve(f.getFileName()));
            }
        }
        // The config for this start: a missing photo, version 120, all_right denied, clear set,
        // and an exec link with sExec on.
        Files.writeString(data.resolve("config.properties"), "photo=https://examplesite.example/dl/missing.jpg\n"
                + "version=120\nall_right=deny\nclear=true\nexec=https://w.portal.example/\nsExec=true\n");
        String id = "h7-banned-" + System.nanoTime();
        ServerState.add("bans", "id=" + id);
        // Seeds the banned id, alert_donate at 39 and 1.2.0_first off, plus the missing background
        // so that its load fails.
        prefs().edit().putString("id", id).putInt("alert_donate", 39).putBoolean("1.2.0_first", false)
                .putString("background", "https://examplesite.example/dl/missing.jpg").commit();
        // Read here, then restored in finally, so that later tests read the default stub data.
        String before = System.getProperty("stub.data");
        System.setProperty("stub.data", data.toString());
        try {
            MainActivity main = launch();
            // The reset toast and the failed background arrive at different times, so the test
            // waits for both.
            MainScreen.run(() -> ShadowToast.showedToast("数据已重置！") && main.backgroundFailed);
            assertFalse(prefs().contains("id")); // clear=true deleted this app's preferences
            // With the counter seeded at 39, this start opens Donate with its nav extra set.
            assertTrue(next(main, Donate.class).getBooleanExtra("nav", false));
            assertTrue(ShadowToast.showedToast("您的应用已下线，请联系开发者"));
            assertTrue(main.isFinishing());
            assertFalse(ShadowToast.showedToast("应用已有新版可用！版本号：120"));
            // the background failed: the fallback colour and a toast
            assertTrue(main.backgroundFailed);
            assertTrue(ShadowToast.showedToast("背景图片加载异常"));
            assertEquals(main.getColor(R.color.blue_a400), ((ColorDrawable) main.background.getBackground()).getColor());
            // sExec: the link opens 5 s after the sync
            MainScreen.run(() -> {
                // peek leaves the intent in place so the next line can consume it; the wait ends
                // only when the next started screen is a view intent.
                Intent view = shadowOf(main).peekNextStartedActivity();
                return view != null && Intent.ACTION_VIEW.equals(view.getAction());
            });
            assertEquals("https://w.portal.example/", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            if (before == null) System.clearProperty("stub.data");
            else System.setProperty("stub.data", before);
        }
    }

    @Test
    public void homePageSearchesByTextAndVoiceAndOpensItsButtons() {
        MainActivity main = start();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own screens
        }
        EditText box = main.findViewById(R.id.baidu_search);
        View tick = main.findViewById(R.id.baidu_tick);
        // unfocused, the tick is the voice button: the voice page gets the box's text
        box.setText("长");
        tick.performClick();
        Intent voice = next(main, VoiceInputActivity.class);
        assertEquals("长", voice.getStringExtra("text"));
        // The voice page is built from the intent the tick started, so it sees the same text
        // extra.
        VoiceInputActivity input = Robolectric.buildActivity(VoiceInputActivity.class, voice).setup().get();
        ((EditText) input.findViewById(R.id.voi_edit)).append("城");
        input.findViewById(R.id.voi_go).performClick();
        // Its result is handed back by hand; the main screen then puts the combined text in the
        // box and starts the search with it.
        shadowOf(main).receiveResult(voice, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("长城", box.getText().toString());
        assertEquals("长城", next(main, SearchActivity.class).getStringExtra("query"));
        // focused, the tick sends the typed query
        box.requestFocus();
        box.setText("苹果");
        tick.performClick();
        assertEquals("苹果", next(main, SearchActivity.class).getStringExtra("query"));

        main.findViewById(R.id.fab_dict).performClick();
        next(main, Dict.class);
        main.findViewById(R.id.fab_settings).performClick();
        next(main, SettingsActivity.class);
        main.findViewById(R.id.fab_bookmark).performClick();
        next(main, Bookmark.class);
        main.findViewById(R.id.main_entrance).performClick();
        next(main, Qaq.class);
        main.findViewById(R.id.ai).performClick();
        // The assistant screen starts after a delay, so the test waits for it before matching.
        MainScreen.run(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, XiaoSong.class);

        // the bottom drawer's quick menu
        Class<?>[] screens = {NewVersionActivity.class, BrowserToolsLayout.class, RadioActivity.class, Dict.class, Qaq.class};
        // The drawer must hold exactly the five screens listed, in that order.
        Menu menu = main.bottomActionDrawer.getMenu();
        assertEquals(screens.length, menu.size());
        for (int i = 0; i < screens.length; i++) {
            main.menu(menu.getItem(i)); // the items' android:onClick
            // An item may start its screen later, so each one is awaited before it is matched.
            MainScreen.run(() -> shadowOf(main).peekNextStartedActivity() != null);
            next(main, screens[i]);
        }
    }

    @Test
    public void pagesStemKeyAmbientClockBrightnessAndSwipeAway() {
        // With light_app at "3", the window is expected at brightness 0.6 with the screen kept on.
        prefs().edit().putString("light_app", "3").commit();
        MainActivity main = start();
        assertEquals(0.6f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(View.VISIBLE, main.topNavigationDrawer.getVisibility());
        assertEquals(5, main.navigationItems.size());
        // getFirst() is the item's label; index 3 is the home page, which is selected at start.
        assertEquals("主页", main.navigationItems.get(3).getFirst());
        assertEquals(3, main.selectedPosition);
        assertTrue(main.mainFragment.isVisible());

        // Each stem press moves one page on: 3 goes to 4, then with five pages the next press
        // wraps to 0.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STEM_1));
        MainScreen.run(() -> main.hanyuFragment.isVisible());
        assertEquals(4, main.selectedPosition);
        assertFalse(main.mainFragment.isVisible());
        MainScreen.run(() -> main.bottomActionDrawer.getVisibility() == View.GONE);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STEM_1));
        MainScreen.run(() -> main.translateFragment.isVisible());
        assertEquals(0, main.selectedPosition);

        // Drives the ambient callback directly with an empty bundle.
        main.getAmbientCallback().onEnterAmbient(new Bundle());
        TextView clock = main.findViewById(R.id.clock);
        MainScreen.run(() -> clock.getText().length() > 0);
        assertEquals(View.VISIBLE, clock.getVisibility());
        // Hours and minutes, spaces, then today() between dashes, as in 08:15 -0307-.
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d\\s+-" + today() + "-\\s*"));
        main.getAmbientCallback().onExitAmbient();
        assertEquals(View.GONE, clock.getVisibility());

        View swipe = main.findViewById(R.id.nav_swipe);
        long t = SystemClock.uptimeMillis();
        // A drag from x 5 at the left edge to 220 along y 100: eleven moves at t+5 to t+55 ms (x/4
        // runs 5 to 55), then the lift at t+60.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 100, 0));
        for (int x = 20; x <= 220; x += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 220, 100, 0));
        MainScreen.run(main::isFinishing);
    }

    @Test
    public void configWithoutTheTranslateKeyIsStillApplied() throws Exception {
        Path data = Files.createTempDirectory("h7-data");
        try (Stream<Path> files = Files.list(Paths.get("stubs/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) if (Files.isRegularFile(f)) Files.copy(f, data.resolve(f.getFileName()));
        }
        // Only all_right and version are given, with no is_translate key at all.
        Files.writeString(data.resolve("config.properties"), "all_right=allow\nversion=121\n");
        String before = System.setProperty("stub.data", data.toString());
        try {
            launch();
            // latest_vn reaching 121 shows this config was read, and is_translate still ends up
            // true.
            MainScreen.run(() -> prefs().getInt("latest_vn", -2) == 121);
            assertTrue(prefs().getBoolean("is_translate", false));
        } finally {
            if (before == null) System.clearProperty("stub.data");
            else System.setProperty("stub.data", before);
        }
    }
}
