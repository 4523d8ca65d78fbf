/*
 * Robolectric test of SettingsActivity. It opens the screen, compares the defaults stored in its
 * preferences with a fixed table, and enters an outdated invite code and then the current one. It
 * checks that only the current code sets "invite" and shows a toast. Finally it clicks three
 * preference entries and checks which activity each one starts.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import app.support.InviteCheckThread;

import com.norvolix.knowledgeAll.utils.CheckUpdateActivity;
import com.norvolix.knowledgeAll.utils.Command;
import com.norvolix.knowledgeAll.utils.SelectNews;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The stub server runs once for the whole class, before the activity's background checks need
     * it.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void settingsShowTheCodesDefaultsAndCheckTheInviteCode() throws InterruptedException {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences prefs = activity.preferences;
        // Opening the screen stores each setting's default: it must be the one the code reads.
        Map<String, Object> defaults = Map.ofEntries(Map.entry("always_on", true), Map.entry("light_app", "0"),
                Map.entry("bg_color", "0"), Map.entry("photo_baidu", true), Map.entry("transparent_baidu", true),
                Map.entry("dependOnBg", true), Map.entry("enable_photo", true), Map.entry("should_holi", true),
                Map.entry("default_daily", "A GOOD DAY!"), Map.entry("browser_absolute", true), Map.entry("x5_js", true),
                Map.entry("x5_night", false), Map.entry("browser_UA", "0"));
        // Each key doubles as the assertion message, so a failure names the setting whose stored
        // default differs.
        defaults.forEach((key, value) -> assertEquals(key, value, prefs.getAll().get(key)));

        EditTextPreference code = (EditTextPreference) fragment.findPreference("code");
        code.setText("SPRING01"); // an old code: the server's current one is BWQS2024
        // Setting the text starts a check on a separate thread. Joining the thread that carries
        // "SPRING01" for up to 10 s makes sure the rejection has finished before the asserts below
        // run. Threads of other types or codes are skipped.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof InviteCheckThread && ((InviteCheckThread) t).inviteCode.equals("SPRING01")) t.join(10_000);
        }
        // The thread's result is posted to the main looper, so it must run before the preferences
        // and toasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A rejected code must leave "invite" false and show no toast at all.
        assertFalse(prefs.getBoolean("invite", false));
        assertNull(ShadowToast.getLatestToast());

        code.setText("BWQS2024");
        // The accepted code's result only shows up as a toast, so the test waits for the toast
        // before reading the flag.
        ServerState.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您已成为邀请用户！", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("invite", false));

        // the entries the toasts send users to: help, the news category, the update check
        Map.of("help", Command.class, "select_news", SelectNews.class, "check_update", CheckUpdateActivity.class)
                .forEach((key, screen) -> {
                    // Each click starts exactly one activity, which getNextStartedActivity
                    // consumes, so the map's iteration order does not matter.
                    fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
                    assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                });
    }
}
