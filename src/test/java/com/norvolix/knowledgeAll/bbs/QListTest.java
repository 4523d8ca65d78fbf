/*
 * Drives the question list through its modes against the stub server with a signed-in account.
 * Each test opens a QList for an action code, waits for either its adapter or its finish, and
 * checks the visible text. Paging is exercised by scrolling until the "no more" footer shows. A
 * stop-and-restart round trip checks that the list reloads. The search screen's for-result
 * hand-off is followed into the list and back, including an empty search that closes both screens.
 */
package com.norvolix.knowledgeAll.bbs;

import static com.norvolix.knowledgeAll.bbs.BbsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QListTest {
    @Before
    public void server() {
        startServer();
        signIn("device-xiaoming", "xiaoming", "mingpw");
    }

    /**
     * Waits on two outcomes because a list with nothing to show finishes instead of building an
     * adapter; without the finishing check the empty-search case would never end the wait.
     */
    private static QList open(Intent intent) {
        QList list = BbsTesting.open(QList.class, intent);
        await(() -> list.adapter != null || list.isFinishing());
        return list;
    }

    private static Intent action(int action) {
        return new Intent(RuntimeEnvironment.getApplication(), QList.class).putExtra("action", action);
    }

    /** Keeps swiping the list up until its end shows this text (later pages load on the way). */
    private static void scrollToEnd(QList list, String end) {
        RecyclerView rows = list.findViewById(R.id.bbs_q_list_recycler);
        await(() -> {
            // Each poll scrolls far past the current bottom, which pulls in the next page, so the
            // expected tail passed in has to include the footer row.
            rows.scrollBy(0, 10_000);
            return texts(list).endsWith(end);
        });
    }

    @Test
    public void latestAndAllAnswersLoadTheirNextPageOnScroll() {
        QList latest = open(action(QList.LatestQuestion));
        assertShows(latest, "最新内容\n蜜蜂是怎样酿蜜的？\n小明\n5\n水的沸点一定是100度吗？");
        click(latest, "蜜蜂是怎样酿蜜的？");
        Intent detail = startedIntent(latest);
        assertEquals(QDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("id"));
        scrollToEnd(latest, "天空为什么是蓝色的？\n小红\n30\n没有更多了\n");

        // The finished flag and the answers address travel in the intent; the false set here is
        // what the vote screen receives at the end, since the check there defaults to true.
        Intent answers = action(QList.Answer).putExtra("finished", false)
                .putExtra("url", "https://bbs.example/app/query/topics/answers/?type=5&id=1");
        QList all = open(answers);
        assertShows(all, "所有回答\n阳光里的蓝光被空气散射得最多，所以天空看起来是蓝色的。\n小明\n2024-05-01 10:00:00\n");
        scrollToEnd(all, "所以在太空里天空是黑色的。\n小明\n2024-05-01 10:50:00\n没有更多了\n");
        // A long press on an answer, unlike a click on a question, opens the vote screen for that
        // answer.
        longClick(all, "所以在太空里天空是黑色的。");
        Intent vote = startedIntent(all);
        assertEquals(ThumbUp.class.getName(), vote.getComponent().getClassName());
        assertEquals("6", vote.getStringExtra("num"));
        assertFalse(vote.getBooleanExtra("finished", true));
    }

    @Test
    public void comingBackFromATopicLoadsTheListAgainOnce() {
        ActivityController<QList> controller = Robolectric.buildActivity(QList.class, action(QList.LatestQuestion)).setup();
        QList list = controller.get();
        await(() -> list.adapter != null);
        Object first = list.adapter;
        // Stopping and restarting stands in for coming back from a topic; the adapter is compared
        // by identity, and a count of six shows the reload replaced the rows rather than appending
        // a second first page.
        controller.pause().stop().start().resume();
        await(() -> list.adapter != first);
        assertEquals(6, list.adapter.getItemCount()); // the header and the first page
    }

    @Test
    public void mineHighRewardAndSearchListTheirQuestions() {
        QList mine = open(action(QList.MyQuestion));
        assertShows(mine, "我的提问\n蜜蜂是怎样酿蜜的？\n小明\n5\n月亮为什么会有圆缺？");
        mine.findViewById(R.id.bbs_topic_delete).performClick();
        assertEquals("该问题不支持撤回", toast());
        scrollToEnd(mine, "#话题 你最喜欢哪个季节\n小明\n没有更多了\n");

        QList high = open(action(QList.HighScoreQuestion));
        assertShows(high, "高分悬赏\n天空为什么是蓝色的？\n小红\n30\n水的沸点一定是100度吗？\n小红\n25\n");

        // The search screen starts the list for a result with request code 1, so the list under
        // test is built from that recorded intent.
        SearchActivity search = BbsTesting.open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        search.searchInput.setText("为什么");
        click(search, "搜索");
        ShadowActivity.IntentForResult query = started(search);
        assertEquals(1, query.requestCode);
        QList found = open(query.intent);
        assertShows(found, "搜索\n月亮为什么会有圆缺？\n小明\n15\n天空为什么是蓝色的？\n");
        // Seeds a topic whose name carries a plus sign, so the next search only finds it if the
        // plus survives the trip to the server.
        ServerState.add("topics", "id=9&Name=1%2B1%E7%AD%89%E4%BA%8E%E5%87%A0&score=5&Creator=xiaohong");
        search.searchInput.setText("1+1"); // reaches the server whole
        click(search, "搜索");
        assertShows(open(started(search).intent), "搜索\n1+1等于几\n");
        search.searchInput.setText("火星");
        click(search, "搜索");
        query = started(search);
        // Nothing matches this keyword, so the list finishes at once with a prompt toast; passing
        // its result code back to the search screen makes that screen finish as well.
        QList none = open(query.intent);
        assertTrue(none.isFinishing());
        assertEquals("还没有人提问过哦，快来提问吧", toast());
        shadowOf(search).receiveResult(query.intent, shadowOf(none).getResultCode(), null);
        assertTrue(search.isFinishing());
        await(() -> !working(QList.class)); // the empty search's thread ends too
    }
}
