/*
 * Drives the article screen Baike_more under Robolectric against the StubServer. Each test reaches
 * the screen the way a user does: either through the search screen's floating button, or by
 * starring a search result and tapping it in the Bookmark list. It then waits for progressBar5 to
 * disappear before checking the title, summary, info box, section views and catalog drawer.
 * Section views in line_more_content alternate heading and body, and the tests pick them by child
 * index.
 */
package com.norvolix.knowledgeAll.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.ServerState;
import com.norvolix.knowledgeAll.utils.Bookmark;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Baike_moreTest {
    /**
     * Runs once before any test, so every search and page load in the class finds the server
     * already running.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Casts whatever view the id names to TextView, so an id of another view type fails with
     * ClassCastException rather than an assertion.
     */
    private static String text(Baike_more page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void moreShowsTheWholeArticleWithItsCatalog() {
        BaikeSActivity search = BaikeSActivityTest.search("长城");
        // Waits for the search result's description first, so the intent fired by the button
        // carries a finished lookup.
        ServerState.waitFor(() -> BaikeSActivityTest.desc(search).contains("军事防御工程"));
        search.findViewById(R.id.baike_s_fab).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and replayed through buildActivity below.
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(Baike_more.class.getName(), started.getComponent().getClassName());
        assertEquals("https://baike.baidu.com/search/word?word=长城", started.getStringExtra("doc"));

        // setup() runs create, start, resume and visible in order; the page then loads on its own,
        // and the progress bar turning GONE marks the end of that load.
        Baike_more page = Robolectric.buildActivity(Baike_more.class, started).setup().get();
        ServerState.waitFor(() -> page.findViewById(R.id.progressBar5).getVisibility() == View.GONE);
        assertEquals("长城", text(page, R.id.more_title).trim());
        assertEquals("长城又称万里长城，是中国古代的军事防御工程，总长度超过两万千米。", text(page, R.id.more_summary_c).trim());
        assertTrue(text(page, R.id.more_basic_c).contains("所处时代"));
        assertTrue(text(page, R.id.more_basic_c).contains("春秋战国至明代"));
        // Headings sit at even indexes and each body follows at the next odd index: 0 is the first
        // heading, 1 its body, 2 the second heading.
        LinearLayout sections = page.findViewById(R.id.line_more_content);
        assertEquals(View.VISIBLE, sections.getVisibility());
        assertEquals("· 修筑历史", ((TextView) sections.getChildAt(0)).getText().toString().trim());
        String history = ((TextView) sections.getChildAt(1)).getText().toString();
        assertTrue(history.contains("秦朝把各国长城连接起来") && history.contains("现存的长城遗迹主要为明长城"));
        // The body is rendered HTML, so its picture survives as an ImageSpan whose source is the
        // image URL from the article rather than a loaded bitmap.
        Spanned body = (Spanned) ((TextView) sections.getChildAt(1)).getText();
        assertEquals("https://examplesite.example/dl/bg4.png", body.getSpans(0, body.length(), ImageSpan.class)[0].getSource());
        assertEquals("· 文化遗产", ((TextView) sections.getChildAt(2)).getText().toString().trim());
        // The catalog: summary, info and the two headings, with four empty rows at each end.
        assertEquals(12, ((RecyclerView) page.findViewById(R.id.recycle_drawer_cata)).getAdapter().getItemCount());
    }

    @Test
    public void starredArticleOpensFromTheBookmarks() {
        BaikeSActivity search = BaikeSActivityTest.search("情人节");
        ServerState.waitFor(() -> BaikeSActivityTest.desc(search).contains("2月14日"));
        // The page comes from a bookmark, so the checks below also prove the saved record carries
        // enough to rebuild the article.
        Baike_more page = starredAndOpened(search);
        assertEquals("情人节", text(page, R.id.more_title).trim());
        assertTrue(text(page, R.id.more_basic_c).contains("Valentine's Day"));
        // A one-section article gets an empty section in front.
        LinearLayout sections = page.findViewById(R.id.line_more_content);
        // Index 1 is the body of the empty section placed in front, which pushes the article's
        // only real heading to index 2.
        assertEquals("这里是知识的荒原", ((TextView) sections.getChildAt(1)).getText().toString().trim());
        assertEquals("· 节日习俗", ((TextView) sections.getChildAt(2)).getText().toString().trim());
    }

    /** Stars the page of the search screen (the only bookmark) and opens it again from the bookmarks. */
    private static Baike_more starredAndOpened(BaikeSActivity search) {
        // Empties the stored bookmarks, so the list below can wait for a count of exactly one.
        Rows.freshBookmarks();
        // imageButton2 is the star; saving finishes later, hence the wait for Rows.newestStar to
        // see a record.
        search.findViewById(R.id.imageButton2).performClick();
        ServerState.waitFor(() -> Rows.newestStar(search) != null);

        Bookmark bookmarks = Robolectric.buildActivity(Bookmark.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.recycle_book);
        // Bookmark fills its list after setup returns, so the row count is polled rather than read
        // at once.
        ServerState.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Rows.tap(list, 0, R.id.card_book);
        Intent started = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(Baike_more.class.getName(), started.getComponent().getClassName());
        Baike_more page = Robolectric.buildActivity(Baike_more.class, started).setup().get();
        ServerState.waitFor(() -> page.findViewById(R.id.progressBar5).getVisibility() == View.GONE);
        return page;
    }

    @Test
    public void articleWithoutSectionsShownLateGetsItsCatalogAfterLayout() {
        BaikeSActivity search = BaikeSActivityTest.search("冬至");
        ServerState.waitFor(() -> BaikeSActivityTest.desc(search).contains("二十四节气"));
        search.findViewById(R.id.baike_s_fab).performClick();
        // Only create() runs here, so the article's data can arrive while the screen has not yet
        // been started or laid out.
        ActivityController<Baike_more> slow = Robolectric.buildActivity(Baike_more.class, shadowOf(search).getNextStartedActivity()).create();
        try {
            Thread.sleep(2500); // a slow device: the screen is shown late
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The rest of the lifecycle that setup() would run, in the same order, now after the
        // delay.
        Baike_more page = slow.start().postCreate(null).resume().visible().get();
        ServerState.waitFor(() -> page.findViewById(R.id.progressBar5).getVisibility() == View.GONE);
        assertTrue(text(page, R.id.more_basic_c).contains("每年12月21日至23日"));
        LinearLayout sections = page.findViewById(R.id.line_more_content);
        assertEquals("这里是知识的荒原", ((TextView) sections.getChildAt(1)).getText().toString().trim());
        // Catalog offsets: the info box, then the two section headings where they are laid out.
        int[] at = {0, 0};
        // getLocationInWindow writes x into at[0] and y into at[1]; only y matters for the
        // catalog.
        sections.getChildAt(2).getLocationInWindow(at);
        // Three offsets, the info box and two headings; index 2 must match the second heading's
        // laid-out y, which exists only after layout.
        assertEquals(3, page.offsets.size());
        assertEquals(at[1], (int) page.offsets.get(2));
    }

    @Test
    public void starredNotFoundPageOpensWithoutEndlessWaiting() {
        // A word with no article, so the search screen shows its not-found description instead of
        // a summary.
        BaikeSActivity search = BaikeSActivityTest.search("没有这个词");
        ServerState.waitFor(() -> BaikeSActivityTest.desc(search).contains("请更换搜索词"));
        Baike_more page = starredAndOpened(search);
        // Twelve rows in the full article were four entries plus eight padding rows; eight here
        // means only the padding, with no catalog entries at all.
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.recycle_drawer_cata)).getAdapter().getItemCount());
    }
}
