/*
 * Checks, against the stub server started once for the class, that MyApp sends usage lines only
 * once the upload preference is on and sends a crash report only while the exception preference is
 * "0". Each test acts through MyApp's static calls or the default uncaught-exception handler. It
 * then polls the server's recorded rows with ServerState until the expected row appears, so the
 * assertions that follow read settled data.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyAppServerTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void usageLogIsSentOnlyWhenUploadIsOn() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The nanoTime suffixes make both markers unique, so rows that other tests left on the
        // server cannot match them.
        String off = "off-" + System.nanoTime(), on = "on-" + System.nanoTime();
        MyApp.tellMe(off, app);
        MyApp.getSharedPreferences(app).edit().putBoolean("upload", true).commit();
        MyApp.tellMe(on, app);
        List<String> lines = new ArrayList<>();
        // The list is cleared on every poll so it holds only the latest fetch. The off line was
        // told first, so once the on line is seen, the absence of off is checked on that same
        // snapshot.
        ServerState.waitFor(() -> {
            lines.clear();
            ServerState.list("logs").forEach(r -> lines.add(r.getString("c")));
            return lines.stream().anyMatch(c -> c.contains(on));
        });
        // A sent line is the digit pattern "dd-dd dd:dd:dd", a space, the text, then a tab and a
        // newline.
        assertTrue(lines.stream().anyMatch(c -> c.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d " + on + "\t\n")));
        assertFalse(lines.stream().anyMatch(c -> c.contains(off)));
    }

    @Test
    public void crashIsReportedOnlyWhenExceptionPrefIsZero() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        String id = MyApp.setId(app);
        SharedPreferences prefs = MyApp.getSharedPreferences(app);
        Thread main = Looper.getMainLooper().getThread();
        RuntimeException quiet = new IllegalStateException("quiet-" + System.nanoTime());
        RuntimeException loud = new IllegalStateException("loud-" + System.nanoTime());
        prefs.edit().putString("exception", "1").commit();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(main, quiet);
        prefs.edit().putString("exception", "0").commit();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(main, loud);
        // The expected body joins the id, the main thread's Thread.toString and the exception's
        // toString, so the two reports differ only by the quiet or loud message.
        String report = "id:" + id + " Message:" + main + loud;
        ServerState.waitFor(() -> ServerState.find("exceptions", "e", report) != null);
        assertEquals(id, ServerState.find("exceptions", "e", report).getString("id"));
        assertNull(ServerState.find("exceptions", "e", "id:" + id + " Message:" + main + quiet));
    }
}
