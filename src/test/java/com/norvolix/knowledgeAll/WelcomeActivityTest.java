/*
 * Robolectric tests of WelcomeActivity and the root SettingsFragment. The first test starts the
 * welcome screen while the network is down, sees the registration fail, then restarts it online
 * until the registration succeeds. It then checks both the stored flag and the record in the stub
 * server's "registrations" list. The last test checks that the screen's timer thread ends after a
 * full close.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.norvolix.knowledgeAll.utils.Bonus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsItsTextAndRegistersTheDeviceUntilItSucceeds() throws Exception {
        // The wait for the failure toast stays inside offline, so the registration attempt fails
        // before the proxy port is restored.
        ActivityController<WelcomeActivity> controller = ServerState.offline(() -> {
            ActivityController<WelcomeActivity> offline = Robolectric.buildActivity(WelcomeActivity.class).setup();
            ServerState.waitFor(() -> "联网失败哦！请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
            return offline;
        });
        WelcomeActivity activity = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A failed attempt must leave "registed" false, so the next start tries again.
        assertFalse(prefs.getBoolean("registed", false));
        assertEquals(activity.getString(R.string.welcome_text),
                ((TextView) activity.findViewById(R.id.welcome_text)).getText().toString());
        // The host has no stem button, so the hint stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pointer_text).getVisibility());

        // Stopping and starting again retries the registration, now with the server reachable.
        controller.stop().start();
        ServerState.waitFor(() -> prefs.getBoolean("registed", false));
        assertNotNull(ServerState.find("registrations", "version", MyApp.getAppVersionName(activity)));

        activity.findViewById(R.id.welcome_bonus).performClick();
        assertEquals(Bonus.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topLevelSettingsFragmentShowsTheRootPreferences() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SettingsFragment fragment = new SettingsFragment();
        // commitNow attaches the fragment at once, so its preferences exist when findPreference
        // runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.findPreference("always_on"));
    }

    @Test
    public void closingTheScreenStopsItsTimer() {
        // java.util.Timer names its threads "Timer-" plus a number, so threads started by the
        // screen are matched by that prefix and weighed against this snapshot.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
        ServerState.waitForThreadsToEnd(before, t -> t.getName().startsWith("Timer-"));
    }
}
