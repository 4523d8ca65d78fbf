/*
 * Tests SearchActivity against the stub server's web-search results. It checks where a tapped
 * result opens, how rows show titles, snippets and pictures while cards are reused, that two open
 * searches keep separate pictures, and how an empty query or a failed cookie check closes the
 * screen. search stores the cookie and starts the screen as the home page does, tap scrolls to a
 * titled row and clicks it, and picture reads a row's bitmap. Rows and pictures appear only after
 * main-screen work runs, so these helpers wait on it.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.utils.Introduction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Stored as the UID preference before each search; it has the same shape as the UID line the
     * configuration stores.
     */
    static final String UID = "5F1B2C3D4E5F60718293A4B5C6D7E8F9:FG=1";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Starts the search as the home page does (extra "query"), with the cookie the config stores. */
    static SearchActivity search(String query, String uid) {
        MyApp.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UID", uid).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", query);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Waits for either outcome: an adapter once results arrive, or finishing when the search
        // is refused or empty.
        ServerState.waitFor(() -> a.adapter != null || a.isFinishing());
        return a;
    }

    /** Taps the result with this title; the screen it started, or null. */
    static Intent tap(SearchActivity a, String title) {
        // indexOf takes the first row with this title, and on a miss the assertion message lists
        // all titles.
        int position = a.titles.indexOf(title);
        assertTrue(title + " in " + a.titles, position >= 0);
        a.resultList.scrollToPosition(position);
        // MainScreen.run gets the condition that the holder at that position is laid out; only
        // after that is the row's multi view clicked.
        MainScreen.run(() -> a.resultList.findViewHolderForAdapterPosition(position) != null);
        a.resultList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.multi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap opened no screen, as with pictures before the X5 core is set up.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void resultsFromTheWebSearchOpenWhereTheirTitlesSay() {
        SearchActivity a = search("明月苹果", UID);
        assertEquals(Introduction.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("苹果_百度百科", "苹果的图片_百度图片", "月_百度汉语", "明月_百度汉语", "苹果 - 百度翻译"), a.titles);
        assertEquals(5, a.resultList.getAdapter().getItemCount());
        assertTrue(a.snippets.get(0).contains("落叶乔木"));

        Intent baike = tap(a, "苹果_百度百科");
        assertEquals(BaikeSActivity.class.getName(), baike.getComponent().getClassName());
        assertEquals("https://baike.baidu.com/item/%E8%8B%B9%E6%9E%9C/5670", baike.getStringExtra("query"));
        Intent hanyu = tap(a, "明月_百度汉语");
        assertEquals(HanyuActivity.class.getName(), hanyu.getComponent().getClassName());
        assertEquals(a.links.get(3), hanyu.getStringExtra("content"));
        Intent dict = tap(a, "苹果 - 百度翻译");
        assertEquals(Dict.class.getName(), dict.getComponent().getClassName());
        assertEquals("苹果", dict.getStringExtra("from"));
        assertEquals(null, tap(a, "苹果的图片_百度图片")); // pictures need the X5 core
        assertTrue(ShadowToast.showedToast("需要安装x5内核，见设置->内核选择"));
        // Setting X5Initial while the screen is open is enough for the next tap to open the
        // picture.
        MyApp.getSharedPreferences(a).edit().putBoolean("X5Initial", true).commit();
        Intent picture = tap(a, "苹果的图片_百度图片");
        assertEquals(TBSExplorer.class.getName(), picture.getComponent().getClassName());
        assertEquals(a.links.get(1), picture.getDataString());

        SearchActivity news = search("高温", UID);
        Intent article = tap(news, "多国气象部门发布高温预警_中国新闻网");
        assertEquals(MainParser.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getDataString().startsWith("http://www.chinanews.com/world/"));
        // with the in-app browsers off, every result goes to the system's VIEW chooser
        MyApp.getSharedPreferences(news).edit().putBoolean("browser_absolute", false).commit();
        SearchActivity plain = search("长城", UID);
        Intent view = tap(plain, "长城_百度百科");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(plain.links.get(0), view.getDataString());
    }

    @Test
    public void rowsShowTheirOwnTitleAndPictureInCardsThatShowedOtherRows() {
        List<Runnable> downloads = new ArrayList<>(); // the photo downloads, held while scrolling
        // Every photo download AsyncTask is put into the list instead of running, so pictures
        // arrive only when the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        String q = URLEncoder.encode("苹果长城", StandardCharsets.UTF_8);
        // Row 0 gets an empty title and no img field. Rows 1 to 8 are titled more1 to more8 and
        // all point at a missing picture, which makes the list long enough for cards to be reused.
        for (int i = 0; i < 9; i++) { // a result without a title, then eight more with lost pictures
            ServerState.add("baidu_results", "q=" + q + "&title=" + (i == 0 ? "" : "more" + i + "&img=https://examplesite.example/dl/lost.png")
                    + "&link=https://w.portal.example/");
        }
        SearchActivity a = search("苹果长城", UID);
        int last = a.titles.size() - 1;
        for (int step = 0; step <= 2 * last; step++) { // down to the last row and back up
            // The path goes down, then up: with last = 3, steps 0 to 6 visit 0, 1, 2, 3, 2, 1, 0.
            int p = step <= last ? step : 2 * last - step;
            a.resultList.scrollToPosition(p);
            MainScreen.run(() -> a.resultList.findViewHolderForAdapterPosition(p) != null);
            View row = a.resultList.findViewHolderForAdapterPosition(p).itemView;
            // A row without a title hides both title and snippet; a picture stored as the string
            // "null" hides the image view.
            int text = a.titles.get(p).isEmpty() ? View.GONE : View.VISIBLE;
            assertEquals(a.titles.get(p), text, row.findViewById(R.id.baidu_title).getVisibility());
            assertEquals(a.titles.get(p), text, row.findViewById(R.id.baidu_content).getVisibility());
            assertEquals(a.titles.get(p), a.images.get(p).equals("null") ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.baidu_image).getVisibility());
        }
        // After the reverse, the downloads queued first, for rows later scrolled away and reused,
        // finish last; rows 0 and 1 must still end with a picture.
        Collections.reverse(downloads); // the first ones, for rows scrolled away, end last
        downloads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(picture(a, 0)); // the two pictures on screen at the top
        assertNotNull(picture(a, 1));
    }

    /** The bitmap row p shows, or null. */
    static Bitmap picture(SearchActivity a, int p) {
        RecyclerView.ViewHolder row = a.resultList.findViewHolderForAdapterPosition(p);
        Drawable d = row == null ? null : ((ImageView) row.itemView.findViewById(R.id.baidu_image)).getDrawable();
        // Null when the row is not laid out or has no drawable; otherwise the drawable must be a
        // BitmapDrawable.
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    @Test
    public void aSearchStartedWhileAnotherIsOpenShowsItsOwnPictures() {
        SearchActivity apple = search("苹果", UID);
        MainScreen.run(() -> picture(apple, 0) != null);
        SearchActivity wall = search("长城", UID);
        MainScreen.run(() -> picture(wall, 0) != null);
        // Not the same Bitmap object, so the second search did not reuse the first one's picture.
        assertNotSame(picture(apple, 0), picture(wall, 0));
    }

    @Test
    public void noQueryClosesTheScreen() {
        SearchActivity empty = search("", UID);
        assertTrue(empty.isFinishing());
        assertTrue(ShadowToast.showedToast("搜索内容无效！"));
    }

    @Test
    public void closingAFailedSearchEndsItsTimersAndThread() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // before the config sync: the placeholder cookie
        MyApp.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("UID").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", "苹果");
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        // With UID removed the check fails, and the screen toasts and finishes itself.
        ServerState.waitFor(() -> ShadowToast.showedToast("网络验证不通过，请检查网络环境"));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy(); // as a finished screen is, so its 6 s timer toasts in no later test
        // java.util.Timer names its threads Timer-N by default. SearchActivity's own threads are
        // matched by class name, nested classes included, and only threads absent before the test
        // are waited on.
        ServerState.waitForThreadsToEnd(before,
                t -> t.getName().startsWith("Timer-") || t.getClass().getName().startsWith(SearchActivity.class.getName()));
    }
}
