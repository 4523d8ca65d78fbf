/*
 * Drives NavActivity through Robolectric against the stub server: first start, the search page and
 * where its results go, applying a downloaded configuration, being denied or banned, and ending
 * its configuration thread. start builds the screen and waits for its startup work. withConfig
 * does the same over a copied data set whose config, bans and holidays lines a test controls. The
 * small helpers read started screens, drawer colours and toasts. ShadowActivity queues started
 * intents, so tests drain that queue with started or the getNextStarted calls, and each check then
 * sees only the screens its own actions opened.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.wear.ambient.AmbientModeSupport;

import com.norvolix.knowledgeAll.utils.Bookmark;
import com.norvolix.knowledgeAll.utils.Donate;
import com.norvolix.knowledgeAll.utils.Holiday;
import com.norvolix.knowledgeAll.utils.Notification;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NavActivityTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * The default shared preferences, the same instance MyApp keeps as prefs.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup runs create, start, postCreate and resume and makes the screen visible. The wait then
     * holds until the search page is current and the drawer shows, which marks the end of startup
     * work. The controller is returned so a caller can later drive pause, stop and destroy.
     */
    private static ActivityController<NavActivity> start() {
        ActivityController<NavActivity> c = Robolectric.buildActivity(NavActivity.class, new Intent(app(), NavActivity.class)).setup();
        NavActivity a = c.get();
        ServerState.waitFor(() -> a.currentFragment == a.searchFragment && a.drawer.getVisibility() == View.VISIBLE);
        return c;
    }

    /** Class names of the screens started so far (taken off the list). */
    private static List<String> started(Activity a) {
        List<String> names = new ArrayList<>();
        // Each call takes the next queued start off the list and returns null once the list is
        // empty, so calling this also clears earlier starts before a test watches for its own.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            names.add(i.intent.getComponent().getClassName());
        }
        return names;
    }

    private static int color(View v) {
        // Assumes the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Starts with a copy of stubs/data holding these config lines, until the toast shows that it was read. */
    private static NavActivity withConfig(String config, String bans, String holidays, String toast) throws Exception {
        // Paths.get resolves against the working directory, so the stub data must sit under the
        // directory the tests run in.
        Path from = Paths.get("stubs/data");
        Path data = Files.createTempDirectory("stub-data");
        // Files.walk yields the root first and each directory before its contents. The root
        // therefore maps onto the empty temp directory, and every subdirectory is created before
        // its files are copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) Files.copy(p, data.resolve(from.relativize(p).toString()), REPLACE_EXISTING);
        }
        // config.properties is replaced outright, while bans and holidays are appended so their
        // existing lines stay.
        Files.writeString(data.resolve("config.properties"), config);
        Files.writeString(data.resolve("bans.txt"), bans, StandardOpenOption.APPEND);
        Files.writeString(data.resolve("holidays.txt"), holidays, StandardOpenOption.APPEND);
        // setProperty returns the earlier value. The finally block puts it back, or clears the
        // property if there was none, so later tests see the data set they had before.
        String before = System.setProperty("stub.data", data.toString());
        try {
            NavActivity a = start().get();
            ServerState.waitFor(() -> toasted(toast));
            return a;
        } finally {
            if (before == null) System.clearProperty("stub.data");
            else System.setProperty("stub.data", before);
        }
    }

    @Test
    public void firstStartShowsWelcomeFivePagesStemKeyBackgroundNoticeAndDonate() {
        prefs().edit().putInt("alert_donate", 29).putString("light_app", "3").commit();
        NavActivity a = start().get();
        ShadowActivity shadow = shadowOf(a);
        // Donate is expected to be started before the welcome screen, so it is taken off the queue
        // first.
        ShadowActivity.IntentForResult welcome = shadow.getNextStartedActivityForResult();
        assertEquals(Donate.class.getName(), welcome.intent.getComponent().getClassName());
        welcome = shadow.getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), welcome.intent.getComponent().getClassName());
        assertEquals(731, welcome.requestCode);
        // A RESULT_OK for the welcome request is what brings the help toast and clears user_first.
        shadow.receiveResult(welcome.intent, Activity.RESULT_OK, null);
        assertTrue(toasted("应用帮助请见 设置-帮助"));
        assertFalse(prefs().getBoolean("user_first", true));

        // Keep-on, brightness 3 x 0.2, the blue theme, the welcome cover gone and the background loaded.
        WindowManager.LayoutParams window = a.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0.6f, window.screenBrightness, 0.001f);
        assertEquals(a.getColor(R.color.blue_a400), color(a.drawer));
        assertEquals(View.GONE, a.findViewById(R.id.welcome).getVisibility());
        ServerState.waitFor(() -> a.background.getDrawable() != null && a.backgroundProgress.getVisibility() == View.GONE);

        // Drawer pages in R.array.item order; the stem key steps through them and wraps to 0.
        assertEquals(List.of("翻译", "资讯", "百科", "主页", "汉语"), List.of(a.items.stream().map(p -> p.getFirst()).toArray()));
        assertFalse(a.searchFragment.isHidden());
        // Without smooth scrolling the page changes at once; the idle runs the queued main-thread
        // work before the hidden states are read.
        a.drawer.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.searchFragment.isHidden());
        assertFalse(a.historyFragment.isHidden());
        KeyEvent stem = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STEM_1);
        // From index 2, three stem presses step 2 to 3 to 4 and then wrap to 0.
        for (int i = 0; i < 3; i++) a.onKeyDown(KeyEvent.KEYCODE_STEM_1, stem);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, a.selectedIndex);
        assertFalse(a.translateFragment.isHidden());
        assertTrue(a.historyFragment.isHidden() && a.hanyuFragment.isHidden());

        // The notice button opens the notices with what was fetched, then hides.
        ServerState.waitFor(() -> a.noticeAlert.getVisibility() == View.VISIBLE);
        a.noticeAlert.performClick();
        Intent notice = shadow.getNextStartedActivity();
        assertEquals(Notification.class.getName(), notice.getComponent().getClassName());
        assertNotNull(notice.getParcelableExtra("n"));
        assertEquals(View.GONE, a.noticeAlert.getVisibility());

        // Ambient mode is attached; entering it (as AmbientModeSupport does) leaves the drawer closed.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(AmbientModeSupport.FRAGMENT_TAG));
        a.getAmbientCallback().onEnterAmbient(new Bundle());
        assertFalse(a.drawer.isOpened());
    }

    @Test
    public void searchPageSendsQueriesToBaiduActivityAndATranslationComesBackToPageZero() {
        NavActivity a = start().get();
        ShadowActivity shadow = shadowOf(a);
        // Drains the startup screens so the next queued start is the search this test triggers.
        started(a);
        View page = a.searchFragment.getView();
        EditText box = page.findViewById(R.id.baidu_search);
        box.setText("苹果");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
        assertEquals(BaiduActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals("苹果", search.intent.getStringExtra("query"));
        assertEquals(11, search.requestCode);

        // Result 1 hands the text to the translate page, which translates it and is shown.
        shadow.receiveResult(search.intent, Activity.RESULT_FIRST_USER, new Intent().putExtra("url", "苹果"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, a.selectedIndex);
        assertFalse(a.translateFragment.isHidden());
        assertTrue(a.searchFragment.isHidden());
        TextView to = a.translateFragment.getView().findViewById(R.id.to);
        // The translation comes back from the stub server, so the test waits until the to field
        // shows it.
        ServerState.waitFor(() -> "apple".equals(to.getText().toString()));

        // Without focus the tick asks for speech; the first thing heard is searched.
        page.findViewById(R.id.baidu_tick).performClick();
        ShadowActivity.IntentForResult voice = shadow.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("长城"));
        // The recognizer result lands in the box and triggers a second BaiduActivity search with
        // the same request code.
        shadow.receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("长城", box.getText().toString());
        search = shadow.getNextStartedActivityForResult();
        assertEquals("长城", search.intent.getStringExtra("query"));
        assertEquals(11, search.requestCode);

        int[] buttons = {R.id.fab_settings, R.id.fab_bookmark, R.id.fab_notification};
        // The buttons are clicked settings, bookmark, notification, and the started screens are
        // expected in the reverse of that order.
        for (int id : buttons) page.findViewById(id).performClick();
        assertEquals(List.of(Notification.class.getName(), Bookmark.class.getName(), SettingsActivity.class.getName()), started(a));
    }

    @Test
    public void configurationIsStoredAndAnnouncedAndTheDaysHolidayOpens() throws Exception {
        // The version-named _first flag is set false. bg_color "1" gives the pink theme checked
        // later, and X5Initial true makes the search page offer the Core home entrance.
        prefs().edit().putBoolean(MyApp.getAppVersionName(app()) + "_first", false).putString("bg_color", "1")
                .putBoolean("X5Initial", true).putBoolean("photo_baidu", false).commit();
        // Today's month and day as four zero-padded digits, month first, so the appended holiday
        // falls on the day the test runs.
        String today = String.format("%1$tm%1$td", LocalDate.now());
        // Config lines become stored preferences: photo becomes background, Daily becomes daily,
        // transparent=false clears transparent_baidu and translate=deny clears is_translate.
        // version=131 is announced as 1.3.1, one digit per part. The holidays line starts with a
        // newline so it begins a fresh line, and it holds day, name and link separated by tabs.
        NavActivity a = withConfig("photo=https://examplesite.example/dl/bg5.jpg?c=1\nversion=131\n"
                + "UID=0123456789ABCDEF0123456789ABCDEF:FG=1\ntransparent=false\nall_right=allow\ntranslate=deny\n"
                + "Daily=好好学习\nupload=true\nexception=1\napkUrl=https://app-server.example/app/new/\n",
                "", "\n" + today + "\t测试节\thttps://w.portal.example/\n", "数据已更新！");
        assertTrue(toasted("应用已有新版可用！版本号：1.3.1"));
        SharedPreferences p = prefs();
        assertEquals("https://examplesite.example/dl/bg5.jpg?c=1", p.getString("background", null));
        assertEquals("0123456789ABCDEF0123456789ABCDEF:FG=1", p.getString("UID", null));
        assertEquals("好好学习", p.getString("daily", null));
        assertEquals("https://app-server.example/app/new/", p.getString("apkUrl", null));
        assertEquals("1", p.getString("exception", null));
        assertFalse(p.getBoolean("transparent_baidu", true));
        assertTrue(p.getBoolean("upload", false));
        assertFalse(p.getBoolean("is_translate", true));

        // The holiday screen starts after the configuration is applied, so the test peeks at the
        // queue, removing nothing, until the screen appears.
        ServerState.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent holiday = shadowOf(a).getNextStartedActivity();
        assertEquals(Holiday.class.getName(), holiday.getComponent().getClassName());
        assertEquals("测试节", holiday.getStringExtra("holiday"));
        assertEquals("https://w.portal.example/", holiday.getStringExtra("link"));
        // The holiday's picture is the configured background photo.
        assertEquals("https://examplesite.example/dl/bg5.jpg?c=1", holiday.getStringExtra("img"));
        assertEquals("测试节", p.getString("holiday", null));

        // The pink theme, and with X5 set up the entrance to its home page.
        assertEquals(a.getColor(R.color.pink), color(a.drawer));
        TextView entrance = a.searchFragment.getView().findViewById(R.id.main_entrance);
        assertEquals("Core主页", entrance.getText().toString());
        entrance.performClick();
        assertEquals(TBSExplorer.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedOrBannedAppClosesAndResetDeletesThePreferences() throws Exception {
        // The stored id 0123nav matches the line appended to bans.txt, which brings the banned
        // toast.
        prefs().edit().putBoolean(MyApp.getAppVersionName(app()) + "_first", false).putString("id", "0123nav")
                .putBoolean("photo_baidu", false).commit();
        // all_right=deny gives the offline toast, and clear=true gives the reset toast that
        // withConfig waits for. The 1.2.0 version notice must not appear in this case.
        NavActivity a = withConfig("clear=true\nall_right=deny\nversion=120\n", "\n0123nav\n", "", "数据已重置！");
        assertTrue(toasted("您的应用已下线，请联系开发者！!"));
        assertTrue(toasted("您的应用已被禁用，作者保留所有权利!"));
        assertFalse(toasted("应用已有新版可用！版本号：1.2.0"));
        assertTrue(a.isFinishing());
        // A short real-time pause before the preference file on disk is checked.
        Thread.sleep(300);
        // The default preferences live in shared_prefs/<package>_preferences.xml under the app's
        // data directory, so the file's absence shows they were deleted.
        assertFalse(new File(app().getDataDir(), "shared_prefs/" + app().getPackageName() + "_preferences.xml").exists());
        assertNull(prefs().getString("id", null));
    }

    @Test
    public void closingTheScreenEndsItsConfigurationThread() {
        // Threads alive before the screen starts are excluded. Afterwards, only threads whose
        // class is NavActivity or one of its nested or anonymous classes are waited on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<NavActivity> screen = start();
        ServerState.waitFor(() -> toasted("数据已更新！")); // the configuration was read
        screen.pause().stop().destroy();
        ServerState.waitForThreadsToEnd(before, t -> t.getClass().getName().startsWith(NavActivity.class.getName()));
    }
}
