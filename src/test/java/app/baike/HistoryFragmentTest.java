/*
 * Robolectric test of the main screen's history page, run against the stub server. ServerState
 * queues a "history" entry for today, MainScreen opens page 2, and the test reads the card's
 * fields. It then checks the intents started by the two buttons, by the spoken search and by the
 * typed search. The server starts once for the class, and the main screen is closed after each
 * test so the next one opens fresh.
 */
package app.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvolix.knowledgeAll.MainActivity;
import com.norvolix.knowledgeAll.MainScreen;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;
import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.baike.Baike_v;
import com.norvolix.knowledgeAll.baike.baike_history;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    @After
    public void closeMainScreen() {
        MainScreen.close();
    }

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void todayInHistoryCardSearchesAndButtons() {
        // The page shows the entry whose date field matches today's month and day in MMdd form, so
        // the queued entry has to be built from the same clock.
        String today = new SimpleDateFormat("MMdd", Locale.CHINA).format(new Date());
        // The fields are URL-encoded form values. The line at 264 shows the formatting rule: year
        // -221 becomes "BC221", the sign turned into a prefix on the absolute value, followed by
        // today's ".MM.dd".
        ServerState.add("history", "date=" + today + "&year=-221&title=%E7%A7%A6%E7%BB%9F%E4%B8%80%E5%85%AD%E5%9B%BD"
                + "&desc=%E5%A7%8B%E7%9A%87%E5%B8%9D&cover=true&pic_share=https://examplesite.example/dl/bg4.png");
        MainActivity host = MainScreen.open(2);
        View page = host.historyFragment.getView();
        assertTrue(host.historyFragment.isVisible());
        TextView title = page.findViewById(R.id.history_title);
        // The response arrives asynchronously and the title turns visible only once it is in, so
        // waitFor polls that condition before any field is read.
        ServerState.waitFor(() -> title.getVisibility() == View.VISIBLE);
        assertEquals("秦统一六国", title.getText().toString());
        assertEquals("BC221" + new SimpleDateFormat(".MM.dd", Locale.CHINA).format(new Date()),
                ((TextView) page.findViewById(R.id.history_year)).getText().toString());
        assertEquals("始皇帝", ((TextView) page.findViewById(R.id.history_content)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.history_image).getVisibility());
        ShadowActivity shadow = shadowOf(host);

        // getNextStartedActivity pops one intent at a time, so each click is followed by its own
        // read before the next click.
        page.findViewById(R.id.button3).performClick();
        Intent timeline = shadow.getNextStartedActivity();
        assertEquals(baike_history.class.getName(), timeline.getComponent().getClassName());
        // "contents" is a serialized String[][]; the queued title must appear among the fields of
        // its first row.
        String[][] contents = (String[][]) timeline.getSerializableExtra("contents");
        assertTrue(Arrays.asList(contents[0]).contains("秦统一六国"));
        page.findViewById(R.id.button2).performClick();
        assertEquals(Baike_v.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Unfocused, the button asks for speech and searches what was heard.
        page.findViewById(R.id.baike_commit).performClick();
        Intent speech = shadow.getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // receiveResult delivers the recognizer's answer to the host as if the speech screen had
        // returned; the first phrase heard becomes the query of the next started search.
        shadow.receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("情人节"))));
        assertEquals("情人节", shadow.getNextStartedActivity().getStringExtra("query"));

        EditText box = page.findViewById(R.id.editText);
        box.requestFocus();
        shadow.setCurrentFocus(box); // the window focus, which Robolectric leaves to the test
        box.setText("长城");
        // With the box holding focus, the done action searches the typed text instead of asking
        // for speech.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent typed = shadow.getNextStartedActivity();
        assertEquals(BaikeSActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("长城", typed.getStringExtra("query"));
    }
}
