/*
 * Tests MainParser, the in-app page viewer, on Robolectric with the stub server. open() lets
 * BrowserLauncher start the viewer from a plain activity in a given mode, builds the started
 * viewer, and waits for its progress bar to hide. The tests then check the page's title and text,
 * that a tapped link opens the viewer again with that link, and that a missing page shows the
 * failure title.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.helper.BrowserLauncher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainParserTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Opens url as BrowserLauncher does (X5 off) and waits until the page or the error shows. */
    private static MainParser open(String url, int mode) {
        // A bare Activity serves as the caller; only the intent it is asked to start matters.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor itself starts the screen for url and mode, so the object is not kept.
        new BrowserLauncher(url, caller, mode);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(MainParser.class.getName(), intent.getComponent().getClassName());
        MainParser parser = Robolectric.buildActivity(MainParser.class, intent).setup().get();
        // The bar hides whether the page loaded or failed, so both tests can wait on it.
        ServerState.waitFor(() -> parser.progressBar.getVisibility() == View.GONE);
        return parser;
    }

    @Test
    public void showsThePageOfTheIntentData() {
        MainParser parser = open("https://app-site.example/privacy/", 3);
        assertEquals("用户隐私协议", parser.title.getText().toString());
        assertTrue(parser.content.getText().toString().contains("本应用只收集设备标识、应用版本和您主动提交的内容。"));

        // a tapped link opens through BrowserLauncher (mode 3: this viewer again)
        MainParser home = open("https://w.portal.example/", 1);
        assertTrue(home.content.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) home.content.getText();
        // Takes the first clickable span from the label's start to the end of the text.
        ClickableSpan baike = text.getSpans(text.toString().indexOf("百度百科"), text.length(), ClickableSpan.class)[0];
        baike.onClick(home.content);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainParser.class.getName(), next.getComponent().getClassName());
        assertEquals("https://baike.baidu.com/", next.getDataString());
    }

    @Test
    public void missingPageShowsFailure() {
        MainParser parser = open("https://app-site.example/no-such-page/", 1);
        assertEquals("加载失败", ((TextView) parser.findViewById(R.id.parser_title)).getText().toString());
    }
}
