/*
 * Tests the question page QDetail and the Answer screen it opens, against the forum data the
 * StubServer seeds. question() opens a topic by id and waits until either details_sV is shown or
 * the screen finishes, which covers loaded and missing topics alike. Checks read the shown text
 * one TextView per line, so expected strings list the fields in screen order. Long-pressing an
 * answer starts an activity whose "num" and "finished" extras depend on the topic and on who asked
 * it.
 */
package com.norvolix.knowledgeAll.bbs;

import static com.norvolix.knowledgeAll.bbs.BbsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QDetailTest {
    @Before
    public void server() {
        // Every test starts signed in as xiaoming with a reset server.
        startServer();
        signIn("device-xiaoming", "xiaoming", "mingpw");
    }

    private static QDetail question(String id) {
        QDetail detail = open(QDetail.class, new Intent(RuntimeEnvironment.getApplication(), QDetail.class).putExtra("id", id));
        // The finishing check lets a missing id such as 99 return instead of timing out.
        await(() -> detail.findViewById(R.id.details_sV).isShown() || detail.isFinishing());
        return detail;
    }

    @Test
    public void questionShowsItsAnswersAndTakesANewOne() {
        QDetail detail = question("1");
        // The answers arrive after the question, so the wait is on the link text that follows
        // them.
        await(() -> texts(detail).contains("点击查看全部回答"));
        assertShows(detail, "天空为什么是蓝色的？\n30\n小红(xiaohong)\n白天的天空看起来是蓝色，这是为什么？\n"
                + "阳光里的蓝光被空气散射得最多，所以天空看起来是蓝色的。\n小明\n2024-05-01 10:00:00\n这叫瑞利散射。\n淘气\n");
        assertShows(detail, "可以查一查“瑞利散射”。\n淘气\n"); // the fifth answer, below the screen's height
        longClick(detail, "这叫瑞利散射。");
        // On topic 1, a long press on an answer starts an activity with finished set to true.
        assertTrue(startedIntent(detail).getBooleanExtra("finished", false));
        click(detail, "点击查看全部回答");
        Intent all = startedIntent(detail);
        // The full-answer list opens with the Answer action and the topic's answers URL.
        assertEquals(QList.Answer, all.getIntExtra("action", 0));
        assertEquals("https://bbs.example/app/query/topics/answers/?type=5&id=1", all.getStringExtra("url"));

        click(detail, "我来回答");
        ShadowActivity.IntentForResult write = started(detail);
        // The answer screen is opened with request code 11, and its intent is replayed to build
        // it.
        assertEquals(11, write.requestCode);
        Answer answer = open(Answer.class, write.intent);
        // the voice button stands out from the page, which is painted in the muted colour
        assertEquals(MyApp.vibrantColor, answer.findViewById(R.id.answer_voice).getBackgroundTintList().getDefaultColor());
        answer.findViewById(R.id.answer_voice).performClick();
        ShadowActivity.IntentForResult voice = started(answer);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        shadowOf(answer).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("因为瑞利散射"))));
        assertEquals("因为瑞利散射", answer.answerInput.getText().toString());
        click(answer, "提交");
        await(answer::isFinishing);
        assertEquals("回答成功！", toast());
        // A successful answer returns result code 1 to QDetail.
        assertEquals(1, shadowOf(answer).getResultCode());
        JSONObject added = state("answers").getJSONObject(0);
        assertEquals("1/xiaoming/因为瑞利散射", added.getString("id") + "/" + added.getString("Who") + "/" + added.getString("Content"));
        // The server's answer count for topic 1 reaches 10 once this answer is added.
        assertTrue(read("https://bbs.example/app/query/topics/answers/?type=5&id=1&page=1").contains("\"Count\":\"10\""));
    }

    @Test
    public void answerSentWithoutNetworkCanBeSentAgain() throws Exception {
        Answer answer = open(Answer.class, new Intent(RuntimeEnvironment.getApplication(), Answer.class).putExtra("id", "1"));
        answer.answerInput.setText("因为瑞利散射");
        // ServerState.offline runs the block while the network fails, so the submit ends in the
        // network-error toast.
        ServerState.offline(() -> {
            click(answer, "提交");
            await(() -> "网络错误".equals(toast()));
            return null;
        });
        // After the failure the tick is enabled again and the progress bar is hidden, so the
        // answer can be resent.
        assertTrue(answer.findViewById(R.id.answer_tick).isEnabled());
        assertFalse(answer.findViewById(R.id.progressBar6).isShown());
    }

    @Test
    public void topicWithoutDetailsWhoseChosenAnswerIsGoneStillShows() {
        // Topic 8 has no Details, and its satisfied entry points to answer 99, which doesn't
        // exist.
        ServerState.add("topics", "id=8&Name=Mars&score=5&Creator=xiaohong");
        ServerState.add("satisfied", "id=8&count=99");
        // The header still shows the name, score and asker.
        assertShows(question("8"), "Mars\n5\n小红(xiaohong)\n");
    }

    @Test
    public void chosenAnswerTopicAndMissingQuestionAreShownAsTheCodeSays() {
        QDetail chosen = question("4");
        // The chosen-answer block appears after the question, so it is awaited separately.
        await(() -> chosen.findViewById(R.id.q_detail_satisfied_line).isShown());
        assertShows(chosen, "满意回答\n先把课本上的例题弄懂，再做练习，错题要整理下来。\n\n来自：xiaoming\n\n2024-05-04 10:10:00");
        click(chosen, "点击查看其他回答");
        assertEquals("https://bbs.example/app/query/topics/answers/?type=5&id=4", startedIntent(chosen).getStringExtra("url"));

        signIn("device-xiaohong", "xiaohong", "hongpw");
        // Question 6 is xiaohong's own. A long press there passes num "9" and finished false.
        QDetail own = question("6");
        await(() -> texts(own).contains("气压低的地方，水不到100度就开了。"));
        longClick(own, "气压低的地方，水不到100度就开了。");
        Intent vote = startedIntent(own);
        assertEquals("9", vote.getStringExtra("num"));
        assertFalse(vote.getBooleanExtra("finished", true));

        QDetail topic = question("2");
        // Topic 2 is a 话题 rather than a question: no details card, no score, and a "#话题" prefix
        // before its name.
        assertEquals(View.GONE, topic.findViewById(R.id.card_details).getVisibility());
        assertFalse(topic.findViewById(R.id.q_detail_score).isShown());
        assertShows(topic, "#话题 你最喜欢哪个季节\n小明(xiaoming)\n");

        QDetail gone = question("99");
        // Id 99 doesn't exist, so the screen has already finished and shown a not-found toast.
        assertTrue(gone.isFinishing());
        assertEquals("问题不存在或已被删除", toast());
    }
}
