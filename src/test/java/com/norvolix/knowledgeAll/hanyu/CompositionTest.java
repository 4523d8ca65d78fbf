/*
 * Walks the composition search from the form to the card list to a single composition, with the
 * stub server answering the remote requests. The search helper presses the search button and waits
 * for the C_p intent, from which each test builds the list by hand. The detail screen either
 * fetches by url and offers a star that saves a record through the word view model, or, opened
 * with stored JSON, shows it without a fetch and hides the star. Another test holds the fetch off
 * to show that a star tap with no data saves nothing.
 */
package com.norvolix.knowledgeAll.hanyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.ServerState;
import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import app.ui.helper.FortuneRecord;
import app.words.data.WordViewModel;
import stub.server.StubServer;

/** Composition (from HanyuFragment and XiaoSong, no extras) -> C_p -> C_pp, against the server. */
@RunWith(RobolectricTestRunner.class)
public class CompositionTest {
    private static Intent search(Composition form) throws Exception {
        StubServer.start();
        form.findViewById(R.id.fab_com).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // kept in the array and short-circuits every later poll.
        ServerState.waitFor(() -> next[0] != null || (next[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(C_p.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void gradeAndGenreSearchListsCardsAndAStarBookmarksTheComposition() throws Exception {
        Composition form = Robolectric.buildActivity(Composition.class).setup().get();
        form.findViewById(R.id.grade_p).performClick();
        form.findViewById(R.id.rb_jixu).performClick();
        form.findViewById(R.id.fab_com).performClick();
        // With no keyword and no earlier press, the first tap only warns; idling the looper lets
        // the toast show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有输入关键词！\n直接搜索请再按一次按钮", ShadowToast.getTextOfLatestToast());
        C_p list = Robolectric.buildActivity(C_p.class, search(form)).setup().get();
        // The pause gives any background search from the first tap time to post before checking
        // that only one list was started.
        Thread.sleep(300);
        assertNull(shadowOf(form).getNextStartedActivity()); // the first press did not search

        assertEquals("小学 · 记叙文 作文", HanyuPages.texts(list, R.id.title_main));
        RecyclerView cards = list.findViewById(R.id.recycle_com);
        assertEquals(2, cards.getAdapter().getItemCount());
        View card = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("难忘的一天 65字", ((android.widget.TextView) card.findViewById(R.id.com_multi_title)).getText() + " "
                + ((android.widget.TextView) card.findViewById(R.id.com_multi_count)).getText());
        card.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("https://hanyu.baidu.com/hanyu/ajax/composition_detail?sid=c102", open.getStringExtra("url"));

        C_pp page = Robolectric.buildActivity(C_pp.class, open).setup().get();
        ServerState.waitFor(() -> HanyuPages.texts(page, R.id.pp_title).equals("难忘的一天"));
        String text = HanyuPages.texts(page, R.id.pp_count, R.id.pp_content);
        // Count and content are joined by a bar, so the first 20 characters are the three of the
        // count, the bar and sixteen of the content.
        assertEquals("65字|去年秋天，我第一次和爸爸去爬山。", text.substring(0, 20));
        // LiveData hands the whole record list to the observer on each change, and the wait ends
        // once a record with body 作文 appears after the star tap.
        List<FortuneRecord>[] saved = new List[1];
        new ViewModelProvider(page).get(WordViewModel.class).getAllWords().observe(page, l -> saved[0] = l);
        page.findViewById(R.id.imageButton2).performClick();
        ServerState.waitFor(() -> saved[0] != null && saved[0].stream().anyMatch(x -> "作文".equals(x.getBody())));
        FortuneRecord r = saved[0].stream().filter(x -> "作文".equals(x.getBody())).findFirst().get();
        // The source is the content's first ten characters followed by three dots, while the title
        // holds the JSON used to reopen the composition below.
        assertEquals("作文|难忘的一天|去年秋天，我第一次和...", r.getBody() + "|" + r.getAuthor() + "|" + r.getSource());

        // Bookmark opens it with the stored JSON: shown without a fetch (there is no url), no star.
        Intent fromBookmark = new Intent(RuntimeEnvironment.getApplication(), C_pp.class).putExtra("json", r.getTitle());
        C_pp stored = Robolectric.buildActivity(C_pp.class, fromBookmark).setup().get();
        ServerState.waitFor(() -> HanyuPages.texts(stored, R.id.pp_title, R.id.pp_count).equals("难忘的一天|65字"));
        assertEquals(View.GONE, stored.findViewById(R.id.imageButton2).getVisibility());
    }

    @Test
    public void aStarTappedBeforeTheCompositionArrivesIsIgnored() throws Exception {
        StubServer.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), C_pp.class)
                .putExtra("url", "https://hanyu.baidu.com/hanyu/ajax/composition_detail?sid=c102");
        String proxyPort = System.getProperty("https.proxyPort");
        // Binding port 0 takes a free port that is closed again at once, so the https proxy points
        // at a port with no listener and no data arrives before the tap.
        try (ServerSocket closed = new ServerSocket(0)) { // holds the fetch off while the star is tapped
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            C_pp page = Robolectric.buildActivity(C_pp.class, open).setup().get();
            page.findViewById(R.id.imageButton2).performClick();
            // dataObject is still null, so the tap saved nothing; the proxy port is restored
            // whatever happens.
            assertNull(page.dataObject);
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    @Test
    public void typedKeywordSearchesAtOnceAndNoMatchShowsTheNote() throws Exception {
        Composition form = Robolectric.buildActivity(Composition.class).setup().get();
        form.findViewById(R.id.grade_h).performClick();
        ((EditText) form.findViewById(R.id.editText2)).setText("坚持");
        C_p list = Robolectric.buildActivity(C_p.class, search(form)).setup().get();
        // A typed keyword searches on the first press, so no warning toast appears, and the empty
        // result shows the no-match note with zero cards.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.textView42).getVisibility());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycle_com)).getAdapter().getItemCount());
    }
}
