/*
 * Exercises the answer vote screen, which takes an answer number and a finished flag in its
 * intent. With the flag set, it offers up and down votes that the stub server stores as types 1
 * and 2. Without it, the topic's creator can mark the answer satisfied. That path runs a countdown
 * screen and, while no password is stored, a password prompt whose result must be fed back before
 * a retry succeeds.
 */
package com.norvolix.knowledgeAll.bbs;

import static com.norvolix.knowledgeAll.bbs.BbsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.norvolix.knowledgeAll.utils.PostponeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThumbUpTest {
    @Before
    public void server() {
        startServer();
    }

    private static ThumbUp vote(String num, boolean finished) {
        return open(ThumbUp.class, new Intent(RuntimeEnvironment.getApplication(), ThumbUp.class)
                .putExtra("num", num).putExtra("finished", finished));
    }

    @Test
    public void answersAreVotedUpAndDown() {
        signIn("device-xiaoming", "xiaoming", "mingpw");
        ThumbUp up = vote("3", true);
        assertEquals("赞\n踩\n", texts(up));
        click(up, "赞");
        // A vote finishes the screen at once; the stored votes are awaited because they reach the
        // server in the background.
        assertTrue(up.isFinishing());
        click(vote("3", true), "踩");
        await(() -> state("votes").size() == 2);
        JSONArray votes = state("votes");
        assertEquals("3:1 3:2", votes.getJSONObject(0).getString("count") + ":" + votes.getJSONObject(0).getString("type")
                + " " + votes.getJSONObject(1).getString("count") + ":" + votes.getJSONObject(1).getString("type"));
    }

    @Test
    public void creatorAsksForThePasswordThenMarksTheAnswerSatisfiedAfterTheCountdown() {
        // An empty stored password makes the first attempt ask for one instead of completing.
        signIn("device-xiaohong", "xiaohong", "");
        ThumbUp thumb = vote("2", false);
        click(thumb, "设为满意回答");
        PostponeActivity countdown = open(PostponeActivity.class, startedIntent(thumb));
        // Six seconds of main-looper time let the countdown run out and close itself, after which
        // the vote screen starts the password prompt with request code 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(countdown.isFinishing());
        ShadowActivity.IntentForResult ask = started(thumb);
        assertEquals(0, ask.requestCode);
        PasswordActivity password = open(PasswordActivity.class, ask.intent);
        password.passwordInput.setText("hongpw");
        click(password, "确定");
        // The prompt's result code and data are passed back by hand, which stores the password and
        // asks for a retry.
        shadowOf(thumb).receiveResult(ask.intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        assertEquals("hongpw", prefs().getString("bbs_pw", ""));
        assertEquals("密码已记录，请重新尝试", toast());

        click(thumb, "设为满意回答");
        open(PostponeActivity.class, startedIntent(thumb));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> "已设为满意回答".equals(toast()));
        // The topic is now marked finished with value 2, and the cover for the device-banned
        // account reports a score of 60.
        assertTrue(read("https://bbs.example/app/query/topics/?type=getById&id=1").contains("\"finish\":2"));
        assertTrue(read("https://bbs.example/app/query/topics/?type=cover&id=device-banned").contains("\"score\":\"60\""));
    }
}
