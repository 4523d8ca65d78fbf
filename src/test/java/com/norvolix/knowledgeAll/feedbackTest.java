/*
 * Types feedback into the feedback screen and submits it. The test then checks on the stub server
 * that the entry arrived with this device's id, and that the screen closed with a success toast.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class feedbackTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void typedFeedbackReachesServerWithDeviceId() {
        String id = MyApp.setId(RuntimeEnvironment.getApplication());
        feedback activity = Robolectric.buildActivity(feedback.class).setup().get();
        EditText text = activity.findViewById(R.id.feedback);
        // The ampersand, hash and plus must survive form encoding, and the nanosecond suffix makes
        // the text unique so find matches only this run's entry.
        String typed = "表盘很好看 & 谢谢 #1+1 " + System.nanoTime();
        text.setText(typed);
        ((ViewGroup) text.getParent()).getChildAt(1).performClick();
        ServerState.waitFor(() -> ServerState.find("feedback", "feedback", typed) != null);
        JSONObject stored = ServerState.find("feedback", "feedback", typed);
        assertEquals(id, stored.getString("id"));
        ServerState.waitFor(activity::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }
}
