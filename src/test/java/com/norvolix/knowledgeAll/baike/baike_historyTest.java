/*
 * Tests baike_history, a timeline screen built entirely from the "contents" extra, a 3×15 String
 * array of titles, descriptions and years. Row 0 is a header whose title holds a tab-split date
 * and whose year slot holds a label. HTML in titles and descriptions is shown as plain text.
 * Tapping a row shows its description in history_toast, and scrolling hides it again; the test
 * steps the paused main looper and real time in turn, so the delayed hide does not overlap the
 * assertions.
 */
package com.norvolix.knowledgeAll.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class baike_historyTest {
    @Test
    public void timelineShowsTheTappedEntryAndHidesItOnScroll() throws InterruptedException {
        // The extra as HistoryFragment and XiaoSong build it: titles, descriptions, years.
        String[][] contents = new String[3][15];
        // Fills every slot so that row i reads "事件i" with year 1900+i; row 2, for example, shows
        // "事件2" and "1902".
        for (int i = 0; i < 15; i++) {
            contents[0][i] = "事件" + i;
            contents[1][i] = "第" + i + "件事";
            contents[2][i] = String.valueOf(1900 + i);
        }
        contents[0][0] = "07月\t20日";
        contents[2][0] = "时间线";
        // The <b> tags are dropped in rendering, which is why the expected second title is plain
        // text.
        contents[0][1] = "<b>人类</b>首次登月";
        contents[1][1] = "阿姆斯特朗踏上<a href=\"/item/月球\">月球</a>。";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), baike_history.class).putExtra("contents", contents);
        baike_history page = Robolectric.buildActivity(baike_history.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recycle_history);
        // One row for each of the 15 column indexes, the header included.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(Rows.texts(list, R.id.Title).startsWith("07月\t20日\n人类首次登月\n事件2\n"));
        assertTrue(Rows.texts(list, R.id.Year).startsWith("时间线\n1901\n1902\n"));

        TextView shown = page.findViewById(R.id.history_toast);
        // Layout and scrolling hide the entry after 200 ms (HideTextTask): let those run first.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep outlasts the 200 ms delay, so any hide started by layout or scrolling has
        // already run before the taps.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the header row must show nothing.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, shown.getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Both real time and the looper's clock pass 300 ms, so the later asserts see the state
        // after any pending hide has had its chance to run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(1f, shown.getAlpha(), 0);
        // The anchor markup is stripped, leaving only its link text inside the sentence.
        assertEquals("阿姆斯特朗踏上月球。", shown.getText().toString());

        // A 40-pixel scroll is enough to hide the shown text again.
        list.scrollBy(0, 40);
        ServerState.waitFor(() -> shown.getVisibility() == View.GONE);
    }
}
