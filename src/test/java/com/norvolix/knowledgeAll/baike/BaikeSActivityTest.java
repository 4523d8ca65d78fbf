/*
 * Robolectric tests of BaikeSActivity. The search term, or an address, comes in as the "query"
 * extra; search opens the page and desc reads its description. Each test waits until the stub
 * server's answer shows in the description before it checks the meanings list, the star record, or
 * the fab and toasts. Rows.freshBookmarks runs before any star check.
 */
package com.norvolix.knowledgeAll.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaikeSActivityTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    static BaikeSActivity search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaikeSActivity.class).putExtra("query", query);
        return Robolectric.buildActivity(BaikeSActivity.class, intent).setup().get();
    }

    static String desc(BaikeSActivity page) {
        return ((TextView) page.findViewById(R.id.desc)).getText().toString();
    }

    @Test
    public void termShowsItsDescriptionAndMeaningsLoadsOneAndIsStarred() {
        Rows.freshBookmarks();
        BaikeSActivity page = search("苹果");
        ServerState.waitFor(() -> desc(page).contains("落叶乔木"));
        // The description is shown with three leading tabs.
        assertEquals("\t\t\t苹果是蔷薇科苹果属的落叶乔木，果实球形，味甜，是常见的水果。", desc(page));
        assertEquals("苹果", ((TextView) page.findViewById(R.id.query)).getText().toString());
        RecyclerView meanings = page.findViewById(R.id.baike_m_recycle);
        assertEquals("蔷薇科苹果属植物\n美国科技公司", Rows.texts(meanings, R.id.baikeMC));
        CardView shown = meanings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.baike_m_card);
        // Only the meaning on show at position 0 gets this card color.
        assertEquals(0xFF07A1DD, shown.getCardBackgroundColor().getDefaultColor()); // the meaning on show is marked

        // Tapping the second meaning loads its description and moves it to the top: the list reads
        // the two meanings in swapped order.
        Rows.tap(meanings, 1, R.id.baikeMC);
        ServerState.waitFor(() -> desc(page).contains("科技公司"));
        assertEquals("美国科技公司\n蔷薇科苹果属植物", Rows.texts(meanings, R.id.baikeMC));

        page.findViewById(R.id.imageButton2).performClick();
        ServerState.waitFor(() -> Rows.newestStar(page) != null);
        // The star record is split on '|': type "百科", term, a description that mentions the
        // company, and "暂无详情" as the last field.
        String[] record = Rows.newestStar(page).split("\\|");
        assertEquals("百科", record[0]);
        assertEquals("苹果", record[1]);
        assertTrue(record[2].contains("苹果公司（Apple Inc.）"));
        assertEquals("暂无详情", record[3]);
    }

    @Test
    public void unknownTermAndAddressQuery() {
        // An unknown term gets a "change the search term" description, a not-found toast and a
        // hidden fab.
        BaikeSActivity none = search("没有这个词");
        ServerState.waitFor(() -> desc(none).contains("请更换搜索词"));
        assertEquals("您要找的内容不存在！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, none.findViewById(R.id.baike_s_fab).getVisibility());

        // For an address query the query view stays empty and the meanings list is hidden.
        BaikeSActivity byUrl = search("https://baike.baidu.com/item/长城/14251");
        ServerState.waitFor(() -> desc(byUrl).contains("军事防御工程"));
        assertEquals("", ((TextView) byUrl.findViewById(R.id.query)).getText().toString());
        assertEquals(View.GONE, byUrl.findViewById(R.id.baike_m_recycle).getVisibility());
    }

    @Test
    public void wordStartingWithHttpIsSearchedAndAFailedPageIsNotStarredOrOpened() {
        // "httpd" starts with "http" but is not an address, so it is searched as a word and shown
        // as the query.
        BaikeSActivity word = search("httpd");
        ServerState.waitFor(() -> desc(word).contains("请更换搜索词"));
        assertEquals("httpd", ((TextView) word.findViewById(R.id.query)).getText().toString());

        // Bookmarks are reset first, so any star the failed page made would show up below.
        Rows.freshBookmarks();
        BaikeSActivity failed = search("https://baike.baidu.com/item/长城/1");
        ServerState.waitFor(() -> "加载超时".equals(ShadowToast.getTextOfLatestToast()));
        // After the timeout, neither the star nor the fab has any effect: no activity starts and
        // no star record appears.
        failed.findViewById(R.id.imageButton2).performClick();
        failed.findViewById(R.id.baike_s_fab).performClick();
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertNull(Rows.newestStar(failed));
    }
}
