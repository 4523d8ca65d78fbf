/*
 * Checks the live chat screen against the stub's socket server. A second Socket.IO client joins,
 * which the screen shows as the online count rising, and then each side's message must reach the
 * other. The other client is closed in finally and the screen's own socket at the end, so no
 * connection outlives the test. A second test opens the two other talk screens.
 */
package com.norvolix.knowledgeAll.bbs;

import static com.norvolix.knowledgeAll.bbs.BbsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvolix.knowledgeAll.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class TalkingActivityTest {
    @Before
    public void server() {
        startServer();
        signIn("device-xiaoming", "xiaoming", "mingpw");
        prefs().edit().putString("bbs_nick", "小明").commit();
    }

    @Test
    public void chatShowsTheCountAndOthersMessagesAndSendsOne() throws Exception {
        TalkingActivity talk = open(TalkingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TalkingActivity.class));
        // The count starts at zero until the screen's own connection is counted.
        assertShows(talk, "欢迎\n0 人在线\n");
        await(() -> texts(talk).contains("1 人在线"));

        // Socket callbacks run on the client's own threads while the test polls from its thread,
        // hence a thread-safe list.
        List<String> heard = new CopyOnWriteArrayList<>();
        Socket other = IO.socket("https://bbs.example");
        // Joining with a user name on connect is what makes the server count this client.
        other.on(Socket.EVENT_CONNECT, args -> other.emit("add user", "路人"));
        other.on("new message", args -> heard.add(((JSONObject) args[0]).optString("username") + ": "
                + ((JSONObject) args[0]).optString("message")));
        other.connect();
        try {
            await(() -> texts(talk).contains("2 人在线"));
            other.emit("new message", "大家好");
            await(() -> texts(talk).contains("路人\n大家好\n"));
            // The first tap shows the input and the second sends the typed text and hides it; the
            // own message is shown locally and is also heard by the other client.
            talk.findViewById(R.id.pen_fab).performClick();
            talk.inputEdit.setText("你好");
            talk.findViewById(R.id.pen_fab).performClick();
            assertFalse(talk.inputEdit.isShown());
            assertShows(talk, "小明\n你好\n");
            await(() -> heard.contains("小明: 你好"));
        } finally {
            other.close();
        }
        // Once the other client leaves, the count drops back to one and is appended after the last
        // message.
        await(() -> texts(talk).endsWith("小明\n你好\n1 人在线\n"));
        talk.socket.close();
    }

    @Test
    public void privacyAndPublicTalkOpen() {
        PrivacyTalk privacy = open(PrivacyTalk.class, new Intent(RuntimeEnvironment.getApplication(), PrivacyTalk.class));
        assertEquals("功能尚未解锁", toast());
        assertTrue(privacy.isFinishing());
        assertFalse(open(PublicTalk.class, new Intent(RuntimeEnvironment.getApplication(), PublicTalk.class)).isFinishing());
    }
}
