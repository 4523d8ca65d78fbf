/*
 * Plays AudioPlayer under Robolectric against a WAV that StubServer serves, with ShadowMediaPlayer
 * told the file's length beforehand. The first test checks the timer text, the seek bar, a
 * user-style seek and the play/pause toggle, and that stopping releases the player. The other
 * tests make loading throw, with the shadow asserting on wrong-state calls, and cycle the
 * lifecycle or open the screen without a url. Between steps, MediaTestSupport.waitFor pumps the
 * main looper with real sleeps, because the player's timer runs on real seconds.
 */
package com.norvolix.knowledgeAll.utils;

import static com.norvolix.knowledgeAll.utils.MediaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvolix.knowledgeAll.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    @BeforeClass
    public static void server() {
        // Started once before any test, so the media URLs can be fetched.
        StubServer.start();
    }

    @Test
    public void playsTheUrlCountsTheSecondsSeeksAndPauses() throws Exception {
        String url = "http://media.example/tone.wav";
        // register reads the served header and gives ShadowMediaPlayer the 5000 ms length; it must
        // run before setup, or the url has no media info to load from.
        assertEquals(5000, MediaTestSupport.register(url));
        ActivityController<AudioPlayer> controller = Robolectric.buildActivity(AudioPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayer.class).putExtra("url", url)).setup();
        AudioPlayer player = controller.get();
        long started = SystemClock.uptimeMillis();
        TextView time = player.findViewById(R.id.textView51);
        SeekBar seekBar = player.findViewById(R.id.seekBar);

        // The timer ticks in real seconds; the test's clock stands still, so only a seek moves the
        // player's position.
        waitFor(() -> time.getText().toString().equals("0:2/0:5"));
        assertTrue(player.mediaPlayer.isPlaying());
        // Progress counts whole seconds, matching the 2 in the "0:2/0:5" text.
        assertEquals(2, seekBar.getProgress());
        assertTrue(player.mediaPlayer.getCurrentPosition() < SystemClock.uptimeMillis() - started + 1000);

        // a drag to 4 s (what SeekBar does on touch) seeks there and the count goes on from it
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, seekBar, "setProgressInternal",
                ClassParameter.from(int.class, 4), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        waitFor(() -> time.getText().toString().equals("0:4/0:5"));
        // Integer division accepts any position from 4000 to 4999 ms.
        assertEquals(4, player.mediaPlayer.getCurrentPosition() / 1000);

        // The same button pauses and then resumes, so two clicks must return to playing.
        player.findViewById(R.id.floatingActionButton5).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.floatingActionButton5).performClick();
        assertTrue(player.mediaPlayer.isPlaying());

        // Pausing and stopping the activity releases the player and clears the field.
        controller.pause().stop();
        assertNull(player.mediaPlayer);
    }

    @Test
    public void addressThatFailsToLoadCrashesNothing() throws Exception {
        String url = "http://media.example/none.wav";
        // setDataSource on this url now throws the IOException, so the load fails as soon as it
        // starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("not found"));
        // as on a device, a call in the wrong state throws
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Robolectric.buildActivity(AudioPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayer.class).putExtra("url", url)).setup();
        // Gives background work half a second; no entries under the app's exception log tag means
        // the failure never reached that handler.
        Thread.sleep(500);
        assertTrue(ShadowLog.getLogsForTag("百问千识程序，异常处理中...").isEmpty());
    }

    @Test
    public void comingBackAfterLeavingOrOpeningWithoutUrlCrashesNothing() throws Exception {
        String url = "http://media.example/tone.wav";
        MediaTestSupport.register(url);
        ActivityController<AudioPlayer> controller = Robolectric.buildActivity(AudioPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayer.class).putExtra("url", url)).setup();
        AudioPlayer player = controller.get();
        waitFor(() -> player.mediaPlayer.isPlaying());
        // A full leave-and-return cycle, followed by a tap on the play button, checks that the
        // player still answers after stop and start.
        controller.pause().stop().start().resume();
        player.findViewById(R.id.floatingActionButton5).performClick();
        controller.pause().stop().destroy();

        // No intent or url extra: the activity finishes itself and never creates a player.
        ActivityController<AudioPlayer> none = Robolectric.buildActivity(AudioPlayer.class).setup();
        assertTrue(none.get().isFinishing());
        assertNull(none.get().mediaPlayer); // nothing is loaded from no address
        none.pause().stop().destroy();
    }
}
