/*
 * Tests the dictionary search page hosted in MainActivity, running under Robolectric against the
 * stub server. open() shows the host through MainScreen.open(4) and caches the fragment's view and
 * the activity shadow, and every other helper reads those fields. type() enters a word and presses
 * Done. search() also waits until the search has started its next screen and then takes it off the
 * queue. The tests feed results back with receiveResult to check three outcomes: a star is saved,
 * a pick from a list opens its detail, and a failed search shows the no-result toast. The @After
 * hook closes the main screen so each test builds a new host.
 */
package com.norvolix.knowledgeAll.hanyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.norvolix.knowledgeAll.MainActivity;
import com.norvolix.knowledgeAll.MainScreen;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HanyuFragmentTest {
    @After
    public void closeMainScreen() {
        // Runs after every test, so the next open() never reuses a host left from an earlier test.
        MainScreen.close();
    }

    /**
     * Set only by open(); type, search and every test body read page and shadow, so open() must
     * run first in each test.
     */
    private MainActivity host;
    private View page;
    private ShadowActivity shadow;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Must be the first call of each test, because the host and view cached here are read by the
     * other helpers.
     */
    private void open() {
        host = MainScreen.open(4);
        page = host.hanyuFragment.getView();
        shadow = shadowOf(host);
    }

    /** Types a word and presses Done. */
    private void type(String word) {
        EditText box = page.findViewById(R.id.hanyu_search);
        box.requestFocus();
        shadow.setCurrentFocus(box); // the window focus, which Robolectric leaves to the test
        box.setText(word);
        // The Done action starts the search; it finishes later, which is why search() and the
        // tests poll instead of asserting at once.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Types a word and presses Done; returns the screen the search opened. */
    private Intent search(String word) {
        type(word);
        // Polls with peek, which leaves the intent queued; getNextStartedActivity then removes it,
        // so the next search waits for its own screen and not a stale one.
        ServerState.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // Compares the explicit component's class name; an intent with no component makes
        // getComponent() return null and this line throw NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void typedWordsOpenTheirDetailOrListAndAStarIsSaved() {
        // Called before open() so that the newest star read below is the one this test saves.
        Rows.freshBookmarks();
        open();
        Intent word = search("马");
        assertScreen(Zici.class, word);
        assertEquals("马", word.getStringExtra("title"));
        // Result code 54321 with a "summary" extra is what the detail screens return from their
        // star button (see ZiciTest); handling it makes the fragment store a star.
        shadow.receiveResult(word, 54321, new Intent().putExtra("summary", "一种家畜"));
        ServerState.waitFor(() -> Rows.newestStar(host) != null);
        // The star row splits on "|" into label, title, the saved page HTML and the summary, for
        // example "汉语", "马", text containing "pc-word-body", "一种家畜".
        String[] record = Rows.newestStar(host).split("\\|");
        assertEquals("汉语|马", record[0] + "|" + record[1]);
        assertTrue(record[2].contains("pc-word-body"));
        assertEquals("一种家畜", record[3]);

        // A single idiom hit routes to Idiom and a single poem hit to Shici, while a name with
        // several poems opens the HanyuMActivity list.
        assertScreen(Idiom.class, search("马到成功"));
        assertScreen(Shici.class, search("静夜思"));
        Intent list = search("李白");
        assertScreen(HanyuMActivity.class, list);
        // Slot 0 of every list extra is blank, so the two poems sit at indexes 1 and 2.
        assertEquals(Arrays.asList("", "静夜思", "望庐山瀑布"), list.getStringArrayListExtra("title"));
        // Code 2003 with "choose" set to link index 2 copies a tap on the second card (see
        // HanyuMActivityTest); the fragment then fetches that link and opens its detail.
        shadow.receiveResult(list, 2003, new Intent().putExtra("choose", list.getStringArrayListExtra("link").get(2)));
        ServerState.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals("望庐山瀑布", shadow.getNextStartedActivity().getStringExtra("title"));

        // Types without search(), because a word with no hit starts no screen and waiting for one
        // would never end; the toast is polled instead.
        EditText box = page.findViewById(R.id.hanyu_search);
        box.setText("没有的词");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ServerState.waitFor(() -> "抱歉！没有您要查找的内容".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPageThatCannotBeFetchedEndsTheSearchWithNoResult() throws IOException {
        open();
        // The old value is kept for the finally block. Binding port 0 yields a free port, and
        // closing the socket leaves nothing listening there, so pointing https.proxyPort at it
        // makes the page fetch fail to connect.
        String proxyPort = System.getProperty("https.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            type("马");
            ServerState.waitFor(() -> "抱歉！没有您要查找的内容".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even when the wait fails, so later tests in the same JVM reach the stub
            // server again.
            System.setProperty("https.proxyPort", proxyPort);
        }
        // After the failed fetch the spinner is hidden and no screen has been started.
        assertEquals(View.GONE, page.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void voiceRefinementsTipAndComposition() {
        open();
        // The record button starts speech recognition; the RESULT_OK reply below hands its first
        // result to the search as if typed.
        page.findViewById(R.id.hanyu_record).performClick();
        Intent speech = shadow.getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadow.receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("明月"))));
        ServerState.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals("明月", shadow.getNextStartedActivity().getStringExtra("title"));

        ((ToggleButton) page.findViewById(R.id.toggle_and)).setChecked(true);
        // With the toggle checked, a search first opens the Hanyu_SelectType chooser instead of a
        // result screen.
        Intent select = search("马");
        assertScreen(Hanyu_SelectType.class, select);
        // The chooser is built from the fragment's own intent, so its result carries that search's
        // word.
        Hanyu_SelectType type = Robolectric.buildActivity(Hanyu_SelectType.class, select).setup().get();
        type.findViewById(R.id.select_chengyu).performClick();
        // Picking idioms finishes with code 1 and a "back" extra, which is the search URL with the
        // word and the chosen category added.
        assertEquals(1, shadowOf(type).getResultCode());
        Intent back = shadowOf(type).getResultIntent();
        assertEquals("https://hanyu.baidu.com/s?tag=马&ptype=zici_tag&wd=马成语", back.getStringExtra("back"));
        // Passing code 1 back makes the fragment fetch the refined URL and open the list of
        // idioms.
        shadow.receiveResult(select, 1, back);
        ServerState.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent idioms = shadow.getNextStartedActivity();
        assertEquals(Arrays.asList("", "马到成功", "一马当先"), idioms.getStringArrayListExtra("title"));

        // 明月 is also a word: the poem refinement still lists poems.
        Intent poems = search("明月");
        // The same chooser class is rebuilt from the poem search's intent; choosing poems must
        // give a poem list even though the word also has its own entry.
        type = Robolectric.buildActivity(Hanyu_SelectType.class, poems).setup().get();
        type.findViewById(R.id.select_shici).performClick();
        shadow.receiveResult(poems, 1, shadowOf(type).getResultIntent());
        ServerState.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent poemList = shadow.getNextStartedActivity();
        assertScreen(HanyuMActivity.class, poemList);
        assertEquals(Arrays.asList("", "静夜思", "水调歌头·明月几时有"), poemList.getStringArrayListExtra("title"));

        // The tip and composition buttons start their screens straight away, so no wait comes
        // before reading the queue.
        page.findViewById(R.id.button4).performClick();
        assertScreen(Hanyu_tip.class, shadow.getNextStartedActivity());
        page.findViewById(R.id.imageButton2).performClick();
        assertScreen(Composition.class, shadow.getNextStartedActivity());
    }
}
