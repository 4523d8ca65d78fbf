/*
 * Drives the assistant screen. open() stores a "bbs_name" preference and builds the activity.
 * say() opens the text input with a long press and sends a command with Done. reply() waits for a
 * non-empty answer, and started() waits for the next started screen, takes it and optionally
 * checks its class. The tests cover local commands, spoken input, news and history, goodbye, an
 * empty name, and answers from the AI server, including teaching a new answer that is then stored
 * in the server state.
 */
package com.norvolix.knowledgeAll.songshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.SearchActivity;
import com.norvolix.knowledgeAll.ServerState;
import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.baike.baike_history;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.news.NewsP;
import com.norvolix.knowledgeAll.utils.Bookmark;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class XiaoSongTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static XiaoSong open(String bbsName) {
        // commit() writes synchronously, so the name is stored before the activity is created.
        MyApp.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("bbs_name", bbsName).commit();
        return Robolectric.buildActivity(XiaoSong.class).setup().get();
    }

    /** Types a command into the text input (long press on the AI button) and sends it. */
    private static void say(XiaoSong song, String command) {
        // Clears the answer so reply() waits for new text instead of returning the previous one.
        song.answerView.setText("");
        song.aiButton.performLongClick();
        song.askInput.setText(command);
        shadowOf(song).setCurrentFocus(song.askInput); // the window focus, which Robolectric leaves to the test
        song.askInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String reply(XiaoSong song, String command) {
        say(song, command);
        ServerState.waitFor(() -> song.answerView.getText().length() > 0);
        return song.answerView.getText().toString();
    }

    private static Intent started(XiaoSong song, Class<?> screen) {
        ServerState.waitFor(() -> shadowOf(song).peekNextStartedActivity() != null);
        Intent intent = shadowOf(song).getNextStartedActivity();
        // A null screen skips the class check, for implicit intents such as the dictionary URI.
        if (screen != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void typedCommandsOpenPartsSearchTranslateAndCount() {
        XiaoSong song = open("小明");
        // A long press opens the text input and disables the button; SongEnableTask enables it.
        song.aiButton.performLongClick();
        assertEquals(View.VISIBLE, song.askInput.getVisibility());
        assertFalse(song.aiButton.isEnabled());
        // Waits until the button is enabled again before the first command is sent.
        ServerState.waitFor(song.aiButton::isEnabled);
        // The reply to a command ends with the command text.
        assertTrue(reply(song, "打开书签").endsWith("打开书签"));
        started(song, Bookmark.class);

        // Module searches start a screen with no reply to wait for, so say() and started() are
        // used instead of reply().
        say(song, "在百科模块搜索长城");
        assertEquals("长城", started(song, BaikeSActivity.class).getStringExtra("query"));
        say(song, "在汉语模块搜索马");
        // The 汉语 module gets a full search URL in "content" rather than the bare word.
        assertEquals("https://hanyu.baidu.com/s?wd=马", started(song, HanyuActivity.class).getStringExtra("content"));
        assertEquals("正在为你搜索长城", reply(song, "搜索长城"));
        assertEquals("长城", started(song, SearchActivity.class).getStringExtra("query"));
        // A verb that holds a shorter one ("百度搜索" holds "百度" and "搜索") searches once.
        say(song, "百度搜索长城");
        // Waiting for the spinner to hide means every screen this command starts is already
        // queued, so the null check below proves only one search was started.
        ServerState.waitFor(() -> song.progressSpinner.getVisibility() == View.GONE);
        assertEquals("长城", started(song, SearchActivity.class).getStringExtra("query"));
        assertNull(shadowOf(song).peekNextStartedActivity());
        assertEquals("正在查字典~", reply(song, "翻译apple"));
        // Translation starts an implicit intent with a custom-scheme URI, so no class is checked.
        assertEquals("bwqsh://dict?query=apple", started(song, null).getDataString());
        // Whitespace is removed before comparing, and the sum prints as a double, so 3加4 gives
        // "3+4=7.0".
        assertTrue(reply(song, "3加4").replaceAll("\\s", "").equals("3+4=7.0"));
    }

    @Test
    public void spokenCommandNewsFortuneHistoryAndGoodbye() {
        XiaoSong song = open("小明");
        // A short click starts speech recognition, while a long press opens the text input.
        song.aiButton.performClick();
        Intent speech = shadowOf(song).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        song.answerView.setText("");
        shadowOf(song).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("狮子座"))));
        // The recognized text is copied into the input and then answered, here with the fortune
        // for 狮子座.
        assertEquals("狮子座", song.askInput.getText().toString());
        ServerState.waitFor(() -> song.answerView.getText().toString().contains("运势"));
        assertEquals("狮子座今天的运势：自信满满，今天的努力会被看见。", song.answerView.getText().toString());

        MyApp.setNewest("http://www.chinanews.com/sports/2024/06-15/10230005.shtml");
        reply(song, "新闻");
        // The 新闻 command opens NewsP with the link stored by MyApp.setNewest.
        assertEquals(MyApp.newest, started(song, NewsP.class).getStringExtra("link"));
        say(song, "历史上的今天");
        // The history command passes a two-dimensional string array; row 2 begins with 时间线.
        String[][] contents = (String[][]) started(song, baike_history.class).getSerializableExtra("contents");
        assertEquals("时间线", contents[2][0]);
        say(song, "再见");
        ServerState.waitFor(song::isFinishing);

        // With an empty bbs_name the screen finishes within three seconds of main-looper time.
        XiaoSong guest = open("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(guest.isFinishing());
    }

    @Test
    public void aiServerAnswersRunsOrdersAndLearnsWhatIsTaught() {
        XiaoSong song = open("小明");
        String joke = reply(song, "你喜欢吃什么");
        // A server answer ends with a credit line naming its trainer.
        assertTrue(joke.startsWith("松果！小松鼠最喜欢松果了") && joke.endsWith("来自小松的训练计划"));
        say(song, "我想看收藏");
        started(song, Bookmark.class);

        // An unknown question ends by offering choices and shows the yes and no buttons.
        assertTrue(reply(song, "你会飞吗").endsWith("您可以选择："));
        assertEquals(View.VISIBLE, song.yesButton.getVisibility());
        // The no button starts Teach with the question in "ask".
        song.noButton.performClick();
        Intent teach = shadowOf(song).getNextStartedActivity();
        assertEquals("你会飞吗", teach.getStringExtra("ask"));
        Teach teacher = Robolectric.buildActivity(Teach.class, teach).setup().get();
        ((EditText) teacher.findViewById(R.id.teach_answer)).setText("我不会飞，但我会跳");
        teacher.findViewById(R.id.teach_submit).performClick();
        // Submitting returns code 88 at once, and the screen finishes only after the looper idles
        // for three seconds.
        assertEquals(88, shadowOf(teacher).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(teacher.isFinishing());

        // Handing the result back makes XiaoSong send the answer; ServerState.find is polled until
        // the stored record appears.
        shadowOf(song).receiveResult(teach, 88, shadowOf(teacher).getResultIntent());
        ServerState.waitFor(() -> ServerState.find("taught", "query", "你会飞吗") != null);
        JSONObject taught = ServerState.find("taught", "query", "你会飞吗");
        // The stored answer carries an "answ" prefix and the asking user's name as creator.
        assertEquals("answ我不会飞，但我会跳", taught.getString("answer"));
        assertEquals("小明", taught.getString("creator"));
        // The new answer now comes back as the bare text, with no credit line.
        assertEquals("我不会飞，但我会跳", reply(song, "你会飞吗"));
        // Without the local copy the server answers it, naming who taught it.
        song.getSharedPreferences("Xiaosong", Activity.MODE_PRIVATE).edit().clear().commit();
        assertEquals("我不会飞，但我会跳\n\n来自小明的训练计划", reply(song, "你会飞吗"));
    }
}
