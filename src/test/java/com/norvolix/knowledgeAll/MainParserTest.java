package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new BrowserLauncher(url, caller, mode);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(MainParser.class.getName(), intent.getComponent().getClassName());
        MainParser parser = Robolectric.buildActivity(MainParser.class, intent).setup().get();
        ServerState.waitFor(() -> parser.progressBar.getVisibility() == View.GONE);
        return parser;
    }

    @Test
    public void showsThePageOfTheIntentData() {
        MainParser parser = open("https://app-site.example/privacy/", 3);
        assertEquals("用户隐私协议", parser.title.getText().toString());
        assertTrue(parser.content.getText().toString().contains("本应用只收集设备标识、应用版本和您主动提交的内容。"));
    }

    @Test
    public void missingPageShowsFailure() {
        MainParser parser = open("https://app-site.example/no-such-page/", 1);
        assertEquals("加载失败", ((TextView) parser.findViewById(R.id.parser_title)).getText().toString());
    }
}
