/*
 * Exercises BaiduActivity's search screen on Robolectric with the stub server. search() stores the
 * UID preference and starts the screen with a query, and tap() clicks one result row and reports
 * what it opened. The tests check the listed titles, where each kind of result leads, a translate
 * result returned to the caller, an empty query and a failed UID check. Results come from the stub
 * server's baidu_results records, which one test extends before searching. The last test also
 * waits for the screen's timer and worker threads to end, so that nothing outlives it.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.utils.Introduction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduActivityTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Starts the search as NavActivity's search page does, with the UID its configuration stores. */
    private static BaiduActivity search(String query, String uid) {
        // commit() writes synchronously, so the UID is stored before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UID", uid).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduActivity.class).putExtra("query", query);
        return Robolectric.buildActivity(BaiduActivity.class, intent).setup().get();
    }

    /** Taps the result with this title and returns the screen it started, or null. */
    private static Intent tap(BaiduActivity a, String title) {
        int position = a.titles.indexOf(title);
        assertTrue(title + " in " + a.titles, position >= 0);
        // The row must be scrolled to and the looper idled before findViewHolderForAdapterPosition
        // returns a holder; without that layout pass it returns null and the click would throw.
        a.recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        a.recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.multi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started nothing, as for a result that toasts or finishes the screen
        // instead.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void resultsAreListedAndEachOpensWhereItsTitleSays() {
        BaiduActivity a = search("明月苹果", "5F1B2C3D4E5F60718293A4B5C6D7E8F9:FG=1");
        ServerState.waitFor(() -> a.recycler.getAdapter() != null);
        // The search first starts the Introduction screen, and this takes it off the started list
        // before any tap is checked.
        assertEquals(Introduction.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("苹果_百度百科", "苹果的图片_百度图片", "月_百度汉语", "明月_百度汉语", "苹果 - 百度翻译"), a.titles);
        assertEquals(a.titles.size(), a.recycler.getAdapter().getItemCount());

        Intent baike = tap(a, "苹果_百度百科");
        assertEquals(BaikeSActivity.class.getName(), baike.getComponent().getClassName());
        // links runs parallel to titles: index 0 is the first title's link, and index 3 below is
        // the fourth title's.
        assertEquals(a.links.get(0), baike.getStringExtra("query"));
        assertTrue(a.links.get(0).startsWith("https://baike.baidu.com/item/"));
        Intent hanyu = tap(a, "明月_百度汉语");
        assertEquals(HanyuActivity.class.getName(), hanyu.getComponent().getClassName());
        assertEquals(a.links.get(3), hanyu.getStringExtra("content"));
        // Pictures need the X5 core; anything else opens in the browser.
        assertEquals(null, tap(a, "苹果的图片_百度图片"));
        assertEquals("此条目需要x5内核加载，请前往设置", ShadowToast.getTextOfLatestToast());
        Intent browser = tap(a, "苹果 - 百度翻译");
        assertEquals(MainParser.class.getName(), browser.getComponent().getClassName());
        assertEquals(a.links.get(4), browser.getDataString());
    }

    @Test
    public void aTranslateResultGoesBackAsResult1WithItsWord() {
        // Adds a result for this query only; q, title and link are UTF-8 URL-encoded form fields.
        ServerState.add("baidu_results", "q=" + URLEncoder.encode("梨子", StandardCharsets.UTF_8)
                + "&title=" + URLEncoder.encode("pear_百度翻译", StandardCharsets.UTF_8) + "&link=https://fanyi.baidu.com/");
        BaiduActivity a = search("梨子", "5F1B2C3D4E5F60718293A4B5C6D7E8F9:FG=1");
        ServerState.waitFor(() -> a.recycler.getAdapter() != null);
        // Drains every started screen, so that tap() sees only what its own click starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the first search's introduction
        }
        assertEquals(null, tap(a, "pear_百度翻译"));
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        // The word before the title's suffix comes back in the url extra, with result code 1, and
        // the screen finishes.
        assertEquals("pear", shadowOf(a).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void noQueryClosesTheScreen() {
        BaiduActivity empty = search("", "5F1B2C3D4E5F60718293A4B5C6D7E8F9:FG=1");
        assertTrue(empty.isFinishing());
        assertEquals("搜索内容无效！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingAFailedSearchEndsItsTimersAndThread() {
        // Snapshot of the live threads, so that only threads started during this test are awaited
        // below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UID", "not-a-baidu-id").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduActivity.class).putExtra("query", "苹果");
        ActivityController<BaiduActivity> screen = Robolectric.buildActivity(BaiduActivity.class, intent).setup();
        ServerState.waitFor(screen.get()::isFinishing);
        assertEquals("网络验证不通过，请检查网络环境", ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy(); // as a finished screen is, so its 6 s timer toasts in no later test
        // Waits on threads outside the snapshot that are Timer threads, or whose class name begins
        // with BaiduActivity's, which covers its nested thread classes.
        ServerState.waitForThreadsToEnd(before,
                t -> t.getName().startsWith("Timer-") || t.getClass().getName().startsWith(BaiduActivity.class.getName()));
    }
}
