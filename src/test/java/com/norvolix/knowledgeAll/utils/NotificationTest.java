/*
 * Tests the notice screen (Notification) and SyncNotification against StubServer. Each test stores
 * a device id, unique to that test, under "id" in the app's shared preferences, and may add a
 * personal message for that id to ServerState. It then checks the status that fetchStatus reports:
 * 1 while a personal message is unread, 2 when only a public notice is unseen, and 0 once both are
 * recorded in "last_person" and "last_public". The screen is opened either with an already-fetched
 * SyncNotification as extra "n", or bare so that it fetches the notices itself. firstCard then
 * waits for the screen's list and lays it out.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, so every network call from SyncNotification and
        // the screen reaches the same server.
        StubServer.start();
    }

    private static SharedPreferences prefsWithDevice(String device) {
        // These are the preferences the app reads the device id from, so the server is queried for
        // this test's device.
        SharedPreferences prefs = MyApp.getSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the id is stored before the SyncNotification created
        // next reads it.
        prefs.edit().putString("id", device).commit();
        return prefs;
    }

    /** The first notice card, once the screen has shown its list (laid out by hand: no frames run here). */
    private static View firstCard(Notification screen) {
        // The adapter is set only once the notices have arrived, so this polls for that condition
        // instead of sleeping for a fixed time.
        ServerState.waitFor(() -> screen.recyclerView.getAdapter() != null);
        RecyclerView list = screen.recyclerView;
        // Nothing lays the list out by itself here, so without an explicit measure and layout the
        // RecyclerView has no children and getChildAt(0) returns null; an exact 400×400 size
        // leaves room for the first card.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // Once the list is shown, both the empty-list notice and the progress bar must be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.nonotify).getVisibility());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        return list.getChildAt(0);
    }

    @Test
    public void newPersonalMessageIsShownAndMarkedRead() throws IOException {
        // The nanoTime suffix keeps this device id apart from the ids of other tests that share
        // the server.
        String device = "dev" + System.nanoTime();
        SharedPreferences prefs = prefsWithDevice(device);
        // The body is form-encoded, so '+' decodes to a space and the stored text is "hello dev…",
        // which the toast and preference checks below expect.
        ServerState.add("messages", "id=" + device + "&text=hello+" + device);
        // MainActivity's sync: a new message reveals the alert, which opens the screen with it.
        SyncNotification sync = new SyncNotification(RuntimeEnvironment.getApplication());
        // Element 0 of the returned array is the status; 1 means a personal message is waiting.
        assertEquals(1, sync.fetchStatus()[0]);
        // The fetched sync object goes along as extra "n", so the screen opens with the data that
        // was already fetched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notification.class).putExtra("n", sync);
        Notification screen = Robolectric.buildActivity(Notification.class, intent).setup().get();
        View card = firstCard(screen);
        // The expected text formats the same epoch-millisecond value with the same pattern in the
        // default zone, so the check holds whatever zone the machine uses.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1704067200000L));
        assertEquals(time, ((TextView) card.findViewById(R.id.time)).getText().toString());
        assertEquals("新年快乐！应用已更新到新版本。", ((TextView) card.findViewById(R.id.recycle_content)).getText().toString());
        TextView personal = screen.findViewById(R.id.usernotify);
        assertEquals("点击查看个人新消息", personal.getText().toString());
        // Clicking the personal-message label shows the message and records it as read.
        personal.performClick();
        // Runs the main-looper work that the click posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello " + device, ShadowToast.getTextOfLatestToast());
        // The shown text is stored as "last_person", which is why a fresh SyncNotification now
        // reports 0.
        assertEquals("hello " + device, prefs.getString("last_person", null));
        assertEquals(0, new SyncNotification(RuntimeEnvironment.getApplication()).fetchStatus()[0]);
    }

    @Test
    public void newPublicNoticeIsFetchedByTheScreenAndMarkedRead() throws IOException {
        SharedPreferences prefs = prefsWithDevice("dev" + System.nanoTime());
        // A new device with no personal message: status 2 means only the public notice is new.
        assertEquals(2, new SyncNotification(RuntimeEnvironment.getApplication()).fetchStatus()[0]);
        // No "n" extra, so the screen must fetch the notices itself.
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        firstCard(screen);
        assertEquals("没有个人消息", ((TextView) screen.findViewById(R.id.usernotify)).getText().toString());
        SyncNotification again = new SyncNotification(RuntimeEnvironment.getApplication());
        // Merely showing the screen records the last public paragraph as "last_public".
        assertEquals(again.getPublicParagraphs().get(again.getPublicParagraphs().size() - 1), prefs.getString("last_public", null));
        assertEquals(0, again.fetchStatus()[0]);
    }

    @Test
    public void newPublicNoticeIsReportedAfterASeenPersonalMessage() throws IOException {
        String device = "dev" + System.nanoTime();
        // "last_person" already equals the server's decoded text "seen dev…", so the personal
        // message counts as read, and the unseen public notice yields 2.
        prefsWithDevice(device).edit().putString("last_person", "seen " + device).commit();
        ServerState.add("messages", "id=" + device + "&text=seen+" + device);
        assertEquals(2, new SyncNotification(RuntimeEnvironment.getApplication()).fetchStatus()[0]);
    }
}
