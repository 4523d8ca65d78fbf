/*
 * Opens HanyuActivity with a content extra and follows the detail screen it starts. An address is
 * searched on the stub server and leads to an Idiom page flagged as bookmarkable; once that page
 * reports back, the search screen finishes. A whole saved HTML page as content puts the screen in
 * bookmark mode and opens a Zici page for the word found in that page.
 */
package com.norvolix.knowledgeAll.hanyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;

import org.jsoup.Jsoup;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HanyuActivityTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static HanyuActivity open(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanyuActivity.class).putExtra("content", content);
        return Robolectric.buildActivity(HanyuActivity.class, intent).setup().get();
    }

    private static Intent detail(ShadowActivity shadow) {
        // Peeks first so the wait does not consume the intent, then removes it once it is there.
        ServerState.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void addressIsSearchedAndASavedPageIsShownInBookmarkMode() throws Exception {
        HanyuActivity byUrl = open("https://hanyu.baidu.com/s?wd=马到成功");
        Intent idiom = detail(shadowOf(byUrl));
        assertEquals(Idiom.class.getName(), idiom.getComponent().getClassName());
        assertEquals(true, idiom.getBooleanExtra("book", false));
        // A result code of 0 from the detail page is what closes the search screen here.
        shadowOf(byUrl).receiveResult(idiom, 0, null);
        ServerState.waitFor(byUrl::isFinishing);

        // Bookmark hands the saved page (the record's title) back as content.
        String page = Jsoup.connect("https://hanyu.baidu.com/s?wd=马").get().toString();
        HanyuActivity saved = open(page);
        assertEquals("书签模式", ((EditText) saved.findViewById(R.id.hanyu_search)).getText().toString());
        Intent word = detail(shadowOf(saved));
        assertEquals(Zici.class.getName(), word.getComponent().getClassName());
        assertEquals("马", word.getStringExtra("title"));
    }
}
