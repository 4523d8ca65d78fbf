/*
 * Opens Holiday with a day name, a link and a picture URL, and taps the name once the picture has
 * loaded. A plain word as the link opens BaikeSActivity with it as the query; a URL opens
 * MainParser on that URL. open returns the intent the tap started.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolix.knowledgeAll.MainParser;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;
import com.norvolix.knowledgeAll.baike.BaikeSActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HolidayTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Opens the screen as NavActivity does and taps the day's name. */
    private static Intent open(String link) {
        // The same three extras as the calling screen sends: holiday, link and img.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Holiday.class).putExtra("holiday", "情人节")
                .putExtra("link", link).putExtra("img", "https://examplesite.example/dl/bg5.png");
        Holiday screen = Robolectric.buildActivity(Holiday.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.holiday_name);
        assertEquals("情人节", name.getText().toString());
        ImageView picture = screen.findViewById(R.id.holiday_img);
        // The picture comes from the server, so the test waits until the drawable is set before it
        // taps.
        ServerState.waitFor(() -> picture.getDrawable() != null);
        name.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void showsTheDayAndOpensItsLinkOrLooksItUp() {
        // A link without a scheme is treated as a term to look up.
        Intent term = open("情人节");
        assertEquals(BaikeSActivity.class.getName(), term.getComponent().getClassName());
        assertEquals("情人节", term.getStringExtra("query"));
        Intent page = open("https://w.portal.example/");
        assertEquals(MainParser.class.getName(), page.getComponent().getClassName());
        assertEquals("https://w.portal.example/", page.getDataString());
    }
}
