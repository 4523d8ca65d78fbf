/*
 * Fills the bookmark database through WordViewModel with FortuneRecords and checks how Bookmark
 * lists them and opens them. Each record's body picks the screen to open, its title carries the
 * payload and its author is the label. The tests then check that a right swipe deletes only its
 * own row, including a row reached by scrolling. row scrolls a position into view and waits until
 * its holder is bound; labels and the tests build on it. MainScreen.run is used to wait for each
 * asynchronous list change.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.helper.FortuneRecord;
import app.words.data.WordViewModel;

import com.norvolix.knowledgeAll.MainParser;
import com.norvolix.knowledgeAll.MainScreen;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.baike.Baike_more;
import com.norvolix.knowledgeAll.baike.v_view;
import com.norvolix.knowledgeAll.hanyu.C_pp;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.news.NewsP;

import org.jsoup.Jsoup;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1600dp") // every row on screen at once: the taps' transitions hold back layouts
public class BookmarkTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * findViewHolderForAdapterPosition is null until the scroll has laid the row out, hence the
     * wait before returning it.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        MainScreen.run(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Joins the labels with spaces in adapter order; each row is scrolled in through row, so rows
     * off screen count too.
     */
    static String labels(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(i == 0 ? "" : " ").append(((TextView) row(list, i).findViewById(R.id.book_link)).getText());
        }
        return out.toString();
    }

    /** A swipe to the right across the view, as the finger makes it. */
    static void swipe(View view) {
        // Every event shares downTime t. The moves go x = 20, 40 … 220 at times t+5 … t+55 (x/4
        // ms), and the up comes at t+60 on x 220, so the finger travels 215 px in 60 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 20, 0));
        for (int x = 20; x <= 220; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 220, 20, 0));
    }

    @Test
    public void listsTheSavedRecordsOpensEachKindAndSwipingDeletes() throws Exception {
        // Starts from no bookmarks, so the empty tip awaited next is shown.
        Rows.freshBookmarks();
        Bookmark screen = Robolectric.buildActivity(Bookmark.class).setup().get();
        RecyclerView list = screen.recyclerView;
        MainScreen.run(() -> ((TextView) screen.findViewById(R.id.book_tip)).getText().toString().startsWith("空空如也"));

        // The fetched page's HTML becomes the 百科 record's payload; opening that row later leaves a
        // parsed page in MyApp.bParse.
        String article = Jsoup.connect("https://baike.baidu.com/item/长城/14251").get().outerHtml();
        String[][] saved = { // body (the kind), title (the payload), author (the label)
            {"文字\n小知识", "<p>text doc</p>", "知识一"}, {"图片\n小知识", "<p>picture doc</p>", "知识二"},
            {"百科", article, "长城"}, {"作文", "{\"sid\":\"c101\"}", "我的妈妈"},
            {"汉语", "https://hanyu.baidu.com/s?wd=马", "马"}, {"资讯", "http://www.chinanews.com/world/2024/06-15/10230002.shtml", "高温预警"},
            {"网页", "https://w.portal.example/", "手表主页"}};
        WordViewModel words = new WordViewModel(RuntimeEnvironment.getApplication());
        for (int i = 0; i < saved.length; i++) {
            FortuneRecord r = new FortuneRecord();
            // Timestamps 1 to 7 follow the array order, which is the order the labels assertion
            // expects.
            r.setTimestamp(i + 1);
            r.setBody(saved[i][0]);
            r.setTitle(saved[i][1]);
            r.setAuthor(saved[i][2]);
            r.setSource("来源" + i);
            words.insert(r);
        }
        // Inserts reach the list asynchronously, so the test waits until all seven rows are there.
        MainScreen.run(() -> list.getAdapter().getItemCount() == saved.length);
        assertEquals("知识一 知识二 长城 我的妈妈 马 高温预警 手表主页", labels(list));

        // The expected screen for each row in order; rows 0 and 1 both open v_view and differ only
        // by their m extra, 1 or 2.
        Class<?>[] screens = {v_view.class, v_view.class, Baike_more.class, C_pp.class, HanyuActivity.class, NewsP.class, MainParser.class};
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            row(list, i).findViewById(R.id.card_book).performClick();
            // getNextStartedActivity removes the intent it returns, so each tap's intent is taken
            // before the next tap.
            opened[i] = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        assertEquals(1, opened[0].getIntExtra("m", 0));
        assertEquals("<p>picture doc</p>", opened[1].getStringExtra("doc"));
        assertEquals(2, opened[1].getIntExtra("m", 0));
        // The 百科 row hands its page over through the static MyApp.bParse, not through an intent
        // extra.
        assertTrue(MyApp.bParse.getTitle().contains("长城"));
        assertEquals("{\"sid\":\"c101\"}", opened[3].getStringExtra("json"));
        assertEquals("https://hanyu.baidu.com/s?wd=马", opened[4].getStringExtra("content"));
        assertEquals("高温预警", opened[5].getStringExtra("title"));
        assertEquals("https://w.portal.example/", opened[6].getDataString());

        RecyclerView again = Robolectric.buildActivity(Bookmark.class).setup().get().recyclerView; // no pending transition
        MainScreen.run(() -> again.getAdapter().getItemCount() == saved.length);
        // Row 2 is 长城; only that label must disappear.
        swipe(row(again, 2).findViewById(R.id.book_swipe));
        MainScreen.run(() -> again.getAdapter().getItemCount() == saved.length - 1);
        assertEquals("知识一 知识二 我的妈妈 马 高温预警 手表主页", labels(again));
    }

    @Test
    @Config(qualifiers = "w227dp-h227dp") // a few rows at a time: scrolling binds holders to new rows
    public void swipingARowReachedByScrollingDeletesThatRowAlone() {
        Rows.freshBookmarks();
        WordViewModel words = new WordViewModel(RuntimeEnvironment.getApplication());
        // Eight rows are more than the small screen shows, so row 7 is only reached by scrolling.
        for (int i = 0; i < 8; i++) {
            FortuneRecord r = new FortuneRecord();
            r.setTimestamp(i + 1);
            r.setBody("网页");
            r.setTitle("https://w.portal.example/");
            r.setAuthor("页" + i);
            words.insert(r);
        }
        RecyclerView list = Robolectric.buildActivity(Bookmark.class).setup().get().recyclerView;
        MainScreen.run(() -> list.getAdapter().getItemCount() == 8);
        // Rows.texts joins with newlines, whereas labels joins with spaces.
        assertEquals("页0\n页1\n页2\n页3\n页4\n页5\n页6\n页7", Rows.texts(list, R.id.book_link)); // down row by row
        swipe(row(list, 7).findViewById(R.id.book_swipe));
        MainScreen.run(() -> list.getAdapter().getItemCount() < 8);
        // Waits a further second of uptime so any late rebind settles; a holder still tied to
        // another row would then show up as the wrong label missing.
        long settled = SystemClock.uptimeMillis() + 1000;
        MainScreen.run(() -> SystemClock.uptimeMillis() > settled);
        assertEquals("页0 页1 页2 页3 页4 页5 页6", labels(list));
    }
}
