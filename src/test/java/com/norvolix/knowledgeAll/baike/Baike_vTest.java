/*
 * Tests the Baike_v feed screen, which fills recyclerView with short items from the StubServer in
 * text or picture mode, chosen by radio button. A tap sends an item either to v_view or out to a
 * browser. Each load goes through the refresh button: it hides the rb_v group at once and swaps in
 * a new adapter object when the items arrive, so the tests detect a fresh page by adapter
 * identity. Result codes returned by v_view decide which toast the feed shows.
 */
package com.norvolix.knowledgeAll.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Baike_vTest {
    // The text items of stubs/data/vbaike.txt; the two of kind "item" link to encyclopedia pages.
    private static final List<String> TEXTS = Arrays.asList("蜂鸟的心跳每分钟可以超过1000次。", "章鱼有三颗心脏和蓝色的血液。",
            "长城并不能在月球上用肉眼看到。", "密封的蜂蜜可以保存几千年而不变质。", "苹果的种子含有少量会产生氰化物的物质。",
            "从植物学上说，香蕉属于浆果，草莓却不是。");

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Keeps the current adapter because a load replaces the adapter object instead of updating it;
     * reference inequality is the signal that new items are in.
     */
    private static void load(Baike_v page, RecyclerView list) {
        RecyclerView.Adapter<?> before = list.getAdapter();
        page.findViewById(R.id.refresh).performClick();
        // Checked right after the click because hiding the radio group happens synchronously,
        // before any items arrive.
        assertEquals(View.GONE, page.findViewById(R.id.rb_v).getVisibility());
        ServerState.waitFor(() -> list.getAdapter() != before);
    }

    @Test
    public void textFeedOpensItsArticlesAndSendsOthersToTheBrowser() {
        Baike_v page = Robolectric.buildActivity(Baike_v.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        load(page, list);
        // Rows.texts gives one line per row, so the split yields one entry per shown item: five
        // rows drawn from the six known texts.
        List<String> shown = Arrays.asList(Rows.texts(list, R.id.recycle_content).split("\n"));
        assertEquals(5, shown.size());
        assertTrue(TEXTS.containsAll(shown));

        // With five of six shown, at most one text is missing, so at least one of the first pair
        // is present; that one opens in v_view.
        int article = shown.indexOf(shown.contains(TEXTS.get(0)) ? TEXTS.get(0) : TEXTS.get(1));
        Rows.tap(list, article, R.id.recycle_content);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(v_view.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("link").startsWith("https://baike.baidu.com/tashuo/browse/content?id=900"));
        // m is 1 for text items; the picture feed below sends 2.
        assertEquals(1, started.getIntExtra("m", 0));
        // Feeding back result code 3 as if v_view had returned it must make the feed show its
        // fetch-failure toast.
        shadowOf(page).receiveResult(started, 3, null);
        ServerState.waitFor(() -> "抱歉，获取失败，要不换一个试试~".equals(ShadowToast.getTextOfLatestToast()));

        // Likewise at least one of texts 2 and 4 is present; these are the items that link to
        // encyclopedia pages.
        int other = shown.indexOf(shown.contains(TEXTS.get(2)) ? TEXTS.get(2) : TEXTS.get(4));
        Rows.tap(list, other, R.id.recycle_content);
        // Such an item first shows a cannot-open toast and then hands its /item/ URL to an
        // ACTION_VIEW intent.
        ServerState.waitFor(() -> ShadowToast.showedToast("这个条目暂时无法查阅，请选择其他打开方式"));
        started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith("https://baike.baidu.com/item/"));

        // A tap resets the idle screen, the next one loads a new page.
        page.findViewById(R.id.refresh).performClick();
        // This refresh only restores the radio group, as the earlier taps left the screen idle; no
        // load has started yet.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rb_v).getVisibility());
        RecyclerView.Adapter<?> first = list.getAdapter();
        load(page, list);
        assertNotSame(first, list.getAdapter());
    }

    @Test
    public void pictureFeedOpensItsItemPages() {
        Baike_v page = Robolectric.buildActivity(Baike_v.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        ((RadioButton) page.findViewById(R.id.rb_picture)).setChecked(true);
        // rb_picture was checked just before this load, so the request asks for picture items.
        load(page, list);
        List<String> shown = Arrays.asList(Rows.texts(list, R.id.recycle_content).split("\n"));
        assertTrue(shown.containsAll(Arrays.asList("雪花的形状", "彩虹的颜色", "极光")));
        Rows.tap(list, shown.indexOf("极光"), R.id.recycle_content);
        Intent started = shadowOf(page).getNextStartedActivity();
        // A picture item's link is its vbaike URL, built from the title and id.
        assertEquals("https://baike.baidu.com/vbaike/极光/7003", started.getStringExtra("link"));
        assertEquals(2, started.getIntExtra("m", 0));
    }
}
