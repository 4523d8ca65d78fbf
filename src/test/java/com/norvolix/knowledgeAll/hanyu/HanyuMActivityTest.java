/*
 * Tests the multi-result list screen. The first test reads a stub list page into four
 * index-aligned extras (title, link, author, content), each with a blank slot 0. It then checks
 * that the blank row is hidden, that a card shows its texts, and that a tap finishes with code
 * 2003 and the picked link. HanyuPages.detail resolves that link to the poem. The second test
 * scrolls through twelve generated rows to check that every card past slot 0 shows all three
 * texts.
 */
package com.norvolix.knowledgeAll.hanyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HanyuMActivityTest {
    @Test
    public void listPageHitsShowAsCardsAndATapReturnsItsLink() throws Exception {
        // The list page, read into the extras as HanyuFragment does (blank slot 0 in every list).
        Elements items = HanyuPages.get("https://hanyu.baidu.com/s?wd=李白").getElementById("data-container")
                .getElementsByClass("poem-list-item");
        // The four lists stay index-aligned, so index i of each describes the same hit.
        ArrayList<String> title = new ArrayList<>(), link = new ArrayList<>(), author = new ArrayList<>(), content = new ArrayList<>();
        // Adds the blank slot 0 to each list before any hit is added.
        for (ArrayList<String> l : Arrays.asList(title, link, author, content)) l.add("");
        for (Element item : items) {
            title.add(item.selectFirst("a").text());
            link.add(item.selectFirst("a").attr("href"));
            // The item's second and third div children hold author and content; select(...).text()
            // gives "" when nothing matches, so the lists stay aligned.
            author.add(item.select("div:nth-child(2)").text());
            content.add(item.select("div:nth-child(3)").text());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanyuMActivity.class);
        intent.putStringArrayListExtra("title", title);
        intent.putStringArrayListExtra("author", author);
        intent.putStringArrayListExtra("link", link);
        intent.putStringArrayListExtra("content", content);
        HanyuMActivity activity = Robolectric.buildActivity(HanyuMActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.multi_recycle);
        // Three rows: the blank slot plus the two poems on the stub page.
        assertEquals(3, list.getAdapter().getItemCount());
        View blank = list.findViewHolderForAdapterPosition(0).itemView;
        // The blank slot's row keeps its title view GONE.
        assertEquals(View.GONE, blank.findViewById(R.id.multi_title).getVisibility());
        View card = list.findViewHolderForAdapterPosition(2).itemView;
        // The title, author and content of position 2 are joined with single spaces and compared
        // as one string.
        assertEquals("望庐山瀑布 [唐] 李白 日照香炉生紫烟，遥看瀑布挂前川。", ((TextView) card.findViewById(R.id.multi_title)).getText()
                + " " + ((TextView) card.findViewById(R.id.multi_author)).getText() + " "
                + ((TextView) card.findViewById(R.id.multi_content)).getText());
        card.performClick();

        // A card tap finishes the screen with code 2003 and "choose" set to the link at the same
        // index.
        assertTrue(activity.isFinishing());
        assertEquals(2003, shadowOf(activity).getResultCode());
        String chosen = shadowOf(activity).getResultIntent().getStringExtra("choose");
        assertEquals(link.get(2), chosen);
        // The picked link is the poem's own page.
        assertEquals("望庐山瀑布", HanyuPages.detail(activity, chosen).getStringExtra("title"));
        // An unknown word gives a page with #empty-tips inside #data-container.
        assertNotNull(HanyuPages.get("https://hanyu.baidu.com/s?wd=不存在的词").selectFirst("#data-container #empty-tips"));
    }

    @Test
    public void cardsScrolledToAfterTheBlankSlotShowAllTheirTexts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanyuMActivity.class);
        for (String extra : new String[] {"title", "author", "link", "content"}) {
            // Each list is the blank slot followed by extra+1 through extra+12, giving 13 rows.
            ArrayList<String> list = new ArrayList<>(List.of(""));
            for (int i = 1; i <= 12; i++) list.add(extra + i);
            intent.putStringArrayListExtra(extra, list);
        }
        RecyclerView list = Robolectric.buildActivity(HanyuMActivity.class, intent).setup().get().findViewById(R.id.multi_recycle);
        for (int i = 1; i <= 12; i++) {
            // Scrolling and then idling the main looper lets RecyclerView lay the row out, so
            // findViewHolderForAdapterPosition returns a holder.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[] {R.id.multi_title, R.id.multi_author, R.id.multi_content}) {
                // A holder that was bound to the blank slot may be rebound here, so each text view
                // must be VISIBLE again on every row.
                assertEquals("row " + i, View.VISIBLE, card.findViewById(id).getVisibility());
            }
        }
    }
}
