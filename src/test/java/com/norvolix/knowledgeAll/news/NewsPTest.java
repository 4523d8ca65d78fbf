/*
 * Tests the article screen in two ways. Opened with a "link", it fetches from the stub server and
 * shows the title, tab-indented paragraphs and a source line with a clickable link; the star saves
 * a row. Opened with "content" and "title", it shows them without fetching, and a link the stub
 * server cannot supply makes the screen finish.
 */
package com.norvolix.knowledgeAll.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import app.support.ClickableLinks;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsPTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Sets the target class on the given intent, so tests pass intents that hold only extras.
     */
    private static NewsP open(Intent intent) {
        return Robolectric.buildActivity(NewsP.class, intent.setClass(RuntimeEnvironment.getApplication(), NewsP.class))
                .setup().get();
    }

    @Test
    public void articleShowsItsTextAndSourceAndIsStarred() {
        Rows.freshBookmarks();
        String link = "http://www.chinanews.com/sports/2024/06-15/10230005.shtml";
        NewsP page = open(new Intent().putExtra("link", link));
        TextView title = page.findViewById(R.id.newsP_title);
        // The title becomes VISIBLE only after the fetched article is shown, so this wait marks
        // the end of loading.
        ServerState.waitFor(() -> title.getVisibility() == View.VISIBLE);
        assertEquals("女排赢得联赛分站赛冠军", title.getText().toString());
        // Each paragraph is prefixed with a tab and ends with a newline.
        assertEquals("\t中国女排以三比一战胜对手，获得分站赛冠军。\n\t主教练表示队伍还有提升空间。\n",
                ((TextView) page.findViewById(R.id.newsP_content)).getText().toString());
        TextView source = page.findViewById(R.id.newsP_bottom);
        assertEquals("内容来自中新网\n原文链接：" + link, source.getText().toString());
        ((Spanned) source.getText()).getSpans(0, source.length(), ClickableLinks.LinkSpan.class)[0].onClick(source);
        assertEquals(link, shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, page.findViewById(R.id.pb_news).getVisibility());

        View star = page.findViewById(R.id.imageButton2);
        star.performClick();
        // The star is disabled right after the click, so it cannot be pressed a second time.
        assertTrue(!star.isEnabled());
        ServerState.waitFor(() -> Rows.newestStar(page) != null);
        // The row holds the label, the title cut short with "...", the full content and a
        // shortened start of the content, joined by "|".
        assertEquals("资讯|女排赢得联赛分站赛冠...|\t中国女排以三比一战胜对手，获得分站赛冠军。\n\t主教练表示队伍还有提升空间。\n"
                + "|\t中国女排以三比一战胜对手，获", Rows.newestStar(page));
    }

    @Test
    public void bookmarkedArticleShowsWithoutFetchingAndAMissingOneCloses() {
        // Opening with content and title extras needs no fetch; the source line then says there is
        // no link and the star is GONE.
        NewsP saved = open(new Intent().putExtra("content", "\t正文\n").putExtra("title", "标题"));
        assertEquals("标题", ((TextView) saved.findViewById(R.id.newsP_title)).getText().toString());
        assertEquals("\t正文\n", ((TextView) saved.findViewById(R.id.newsP_content)).getText().toString());
        assertEquals("内容来自中新网\n无原文链接", ((TextView) saved.findViewById(R.id.newsP_bottom)).getText().toString());
        assertEquals(View.GONE, saved.findViewById(R.id.imageButton2).getVisibility());

        NewsP gone = open(new Intent().putExtra("link", "http://www.chinanews.com/sports/2024/06-15/1.shtml"));
        // The stub server has no article for this link, and the screen finishes once the fetch
        // fails.
        ServerState.waitFor(gone::isFinishing);
    }
}
