/*
 * Checks that Bonus sends the typed wish, together with the id from MyApp.setId, to the server's
 * dreams list. It also checks that empty text only toasts and leaves the screen open, and that
 * query-string characters arrive intact. ServerState.list reads what the server stored, and
 * ServerState.waitFor holds the test until the activity finishes after a send.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BonusTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void wishGoesToDreamAndEmptyTextOnlyToasts() {
        String id = MyApp.setId(RuntimeEnvironment.getApplication());
        Bonus activity = Robolectric.buildActivity(Bonus.class).setup().get();
        EditText text = activity.findViewById(R.id.editText3);
        // The share button is found as the text field's second sibling, so the layout order of
        // that parent matters.
        View share = ((ViewGroup) text.getParent()).getChildAt(1);
        // The dreams list keeps entries from other tests, so the new wish is expected at index
        // before, not at zero.
        int before = ServerState.list("dreams").size();
        share.performClick();
        // Idling lets the posted toast show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你还没有输入哦\uD83D\uDE2F", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // nanoTime makes the text unique, so a match cannot come from an earlier entry.
        String wish = "想去看海 " + System.nanoTime();
        text.setText(wish);
        share.performClick();
        ServerState.waitFor(activity::isFinishing);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        List<JSONObject> dreams = ServerState.list("dreams");
        assertEquals(before + 1, dreams.size());
        assertEquals(wish, dreams.get(before).getString("text"));
        assertEquals(id, dreams.get(before).getString("id"));
    }

    @Test
    public void wishWithQuerySeparatorsArrivesWholeWithItsId() {
        String id = MyApp.setId(RuntimeEnvironment.getApplication());
        Bonus activity = Robolectric.buildActivity(Bonus.class).setup().get();
        EditText text = activity.findViewById(R.id.editText3);
        // &, +, = and ? would split or change an unencoded form or query string; the stored text
        // must match exactly.
        text.setText("鱼&熊掌 1+1=2?");
        ((ViewGroup) text.getParent()).getChildAt(1).performClick();
        ServerState.waitFor(activity::isFinishing);
        // The last stored entry is this test's, since nothing else posts in between.
        JSONObject dream = ServerState.list("dreams").get(ServerState.list("dreams").size() - 1);
        assertEquals("鱼&熊掌 1+1=2?", dream.getString("text"));
        assertEquals(id, dream.getString("id"));
    }
}
