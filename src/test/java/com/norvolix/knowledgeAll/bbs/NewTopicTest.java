/*
 * Tests NewTopic, a five-page pager form for posting: page 0 picks the kind, pages 1 to 3 take
 * title, details and score, and page 4 holds the submit tick. The tests turn pages through the
 * pager's inner RecyclerView and fill its EditTexts. They then check how the screen handles the
 * server's replies: a deducted score and a stored topic, or a refusal toast. Each test restarts
 * and resets the server, so no topics are stored at the start.
 */
package com.norvolix.knowledgeAll.bbs;

import static com.norvolix.knowledgeAll.bbs.BbsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewTopicTest {
    /**
     * Runs before each test rather than once, so topics posted in one test don't leak into the
     * next.
     */
    @Before
    public void server() {
        startServer();
    }

    private static NewTopic open() {
        return BbsTesting.open(NewTopic.class, new Intent(RuntimeEnvironment.getApplication(), NewTopic.class));
    }

    /** Turns to a page of the pager and gives its view. */
    private static View page(NewTopic topic, int index) {
        // Turns without animation, and idling lets the page bind; findViewHolderForAdapterPosition
        // only finds a bound page, so the turn must come first.
        topic.pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) topic.pager.getChildAt(0)).findViewHolderForAdapterPosition(index).itemView;
    }

    private static TextView edit(NewTopic topic, int index) {
        return page(topic, index).findViewById(R.id.editText_pager);
    }

    /**
     * Turns to the last page first, because the tick only exists there.
     */
    private static void submit(NewTopic topic) {
        page(topic, 4).findViewById(R.id.img_tick_pager).performClick();
    }

    @Test
    public void questionIsPostedOverTheFivePages() {
        signIn("device-xiaoming", "xiaoming", "mingpw");
        // Starts with 50 points locally, so spending 12 should leave 38.
        prefs().edit().putInt("bbs_score", 50).commit();
        NewTopic topic = open();
        assertShows(topic, "选择类别\n提问\n话题");
        edit(topic, 1);
        // The voice button shows once an input page (page 1 here) has been reached.
        assertEquals(View.VISIBLE, topic.voiceButton.getVisibility());
        topic.voiceButton.performClick();
        // Waits for the recognizer intent, then feeds a recognized phrase back as its result.
        ShadowActivity.IntentForResult voice = started(topic);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("彩虹是怎么形成的？"));
        shadowOf(topic).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("彩虹是怎么形成的？", edit(topic, 1).getText().toString());
        edit(topic, 2).setText("雨后常常看到");
        edit(topic, 3).setText("12");
        submit(topic);
        await(topic::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功！消耗12积分"));
        // 50 − 12 = 38, and this value must appear both locally and in the server's cover record
        // below.
        assertEquals(38, prefs().getInt("bbs_score", 0));
        JSONObject mine = JSONObject.parseArray(read("https://bbs.example/app/query/topics/?type=getList&cata=1&creator=xiaoming"))
                .getJSONObject(0);
        assertEquals("彩虹是怎么形成的？/雨后常常看到/12", mine.getString("Name") + "/" + mine.getString("Details") + "/"
                + mine.getString("score"));
        assertTrue(read("https://bbs.example/app/query/topics/?type=cover&id=device-xiaoming").contains("\"score\":\"38\""));
    }

    @Test
    public void inputPagesTurnedToBackFromTheSubmitPageShowTheirFields() {
        NewTopic topic = open();
        // Goes to the submit page first, so the input pages are bound again when turning back from
        // 3 to 1.
        page(topic, 4);
        for (int i = 3; i > 0; i--) {
            View input = page(topic, i);
            assertEquals(View.VISIBLE, input.findViewById(R.id.title_pager).getVisibility());
            assertEquals(View.VISIBLE, input.findViewById(R.id.editText_pager).getVisibility());
        }
    }

    @Test
    public void missingPasswordEmptyTitleAndTheServersRefusalsAreShown() {
        signIn("device-xiaoming", "xiaoming", "");
        NewTopic topic = open();
        // Binding pages 1 to 3 leaves their fields in place for the submit.
        for (int i = 1; i < 4; i++) page(topic, i);
        submit(topic);
        ShadowActivity.IntentForResult ask = started(topic);
        // With no saved password, the submit asks for one through PasswordActivity with request
        // code 1.
        assertEquals(1, ask.requestCode);
        PasswordActivity password = BbsTesting.open(PasswordActivity.class, ask.intent);
        password.passwordInput.setText("wrongpw");
        click(password, "确定");
        // Robolectric doesn't deliver results between activities built on their own, so the
        // password screen's result is handed to the topic by hand.
        shadowOf(topic).receiveResult(ask.intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        // The entered password is stored before any server check, and the screen asks for the
        // question to be submitted again.
        assertEquals("wrongpw", prefs().getString("bbs_pw", ""));
        assertEquals("请重新提交", toast());

        submit(topic);
        assertEquals("问题题目未填写", toast());
        // An empty title gives a toast and turns the pager back to the title page.
        assertEquals(1, topic.pager.getCurrentItem());

        TextView title = edit(topic, 1);
        title.setText("地球是圆的吗？");
        submit(topic);
        await(() -> ShadowToast.showedToast("密码有误"));
        // When the server rejects the password, the stored password is cleared to an empty string.
        assertEquals("", prefs().getString("bbs_pw", null));

        prefs().edit().putString("bbs_pw", "mingpw").commit();
        // Brackets in the title make the server refuse the post.
        title.setText("地球是(圆)的吗？");
        submit(topic);
        await(() -> ShadowToast.showedToast("输入不能包含引号括号等特殊字符"));

        // Switches the preferences to another user under the same open screen; the server refuses
        // a score of 10 for that user.
        signIn("device-xiaohong", "xiaohong", "hongpw");
        title.setText("地球是圆的吗？");
        edit(topic, 3).setText("10");
        submit(topic);
        await(() -> ShadowToast.showedToast("积分不足,快来赚积分吧"));
        // None of the refusals stored a topic.
        assertEquals(0, state("topics").size());
        await(() -> !working(NewTopic.class)); // no refusal leaves its thread behind
    }
}
