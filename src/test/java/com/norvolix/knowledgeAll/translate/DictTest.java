/*
 * Starts the translation screen with a "from" extra and checks that the text is put in the input.
 * It then polls until the stub server's translation is shown and checks that the tip is hidden.
 */
package com.norvolix.knowledgeAll.translate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norvolix.knowledgeAll.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DictTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void textFromTheIntentIsSubmittedAndTranslated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dict.class).putExtra("from", "早上好");
        Dict dict = Robolectric.buildActivity(Dict.class, intent).setup().get();
        assertEquals("早上好", dict.input.getText().toString());
        // Polls up to 200 times 50 ms, about ten seconds, idling the main looper each time so a
        // result posted to it is applied; the assert below reports the failure if it never
        // arrives.
        for (int i = 0; i < 200 && !dict.result.getText().toString().equals("good morning"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("good morning", dict.result.getText().toString());
        assertEquals(View.GONE, dict.findViewById(R.id.dict_tip).getVisibility());
    }
}
