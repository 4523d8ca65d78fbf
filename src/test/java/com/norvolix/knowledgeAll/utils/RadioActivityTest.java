/*
 * Drives RadioActivity with the station names and URLs from the radio_name and radio_url arrays,
 * whose indexes line up. Every URL is registered with MediaTestSupport before the activity starts,
 * so the player can load it as a source. The first test checks that the list shows every name in
 * order, that station 0 is loaded without playing, that tapping a row switches stations and plays,
 * that the play button toggles playback and its icon, and that the volume buttons step the music
 * stream by 3 within 0..15. The second test makes one station's source throw and checks that it is
 * not offered for playing while another station still plays.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {
    @BeforeClass
    public static void server() {
        // Runs once before both tests, so whatever the radio screen fetches comes from this
        // server.
        StubServer.start();
    }

    @Test
    public void listsTheStationsPlaysTheTappedOneAndSetsTheVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] names = app.getResources().getStringArray(R.array.radio_name);
        String[] urls = app.getResources().getStringArray(R.array.radio_url);
        // Registration must come before setup, because the activity loads station 0 while it is
        // created.
        for (String url : urls) MediaTestSupport.register(url);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starting at 13 makes the first step up clamp at 15 (13 + 3 = 16), and the step down then
        // lands on 12 rather than a multiple of 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0);
        // as MainActivity's menu_radio starts it
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class,
                new Intent().setClass(app, RadioActivity.class)).setup().get();
        // Runs the work posted during creation, such as the player's prepared callback, before the
        // list and the play button are checked.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = radio.findViewById(R.id.radio_recycle);
        // Every station is expected as a laid-out child, so the list must fit within the window.
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.recycle_content)).getText().toString());
        }
        // station 0 is loaded and ready, but does not play by itself
        ImageView play = radio.findViewById(R.id.radio_play);
        // DataSource.toDataSource builds the same key the player shadow stores, so the two compare
        // equal.
        assertEquals(DataSource.toDataSource(urls[0]), shadowOf(radio.player).getDataSource());
        assertTrue(play.isEnabled());
        assertFalse(radio.player.isPlaying());

        // Tapping row 1 loads that station and starts it once it is prepared, which is why the
        // looper is idled next.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(names[1], ((TextView) radio.findViewById(R.id.radio_title)).getText().toString());
        assertEquals(DataSource.toDataSource(urls[1]), shadowOf(radio.player).getDataSource());
        assertTrue(radio.player.isPlaying());
        // getCreatedFromResId shows which drawable the icon was built from: the pause icon while
        // playing.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Pausing needs no idle; the player stops and the icon changes during the click itself.
        play.performClick();
        assertFalse(radio.player.isPlaying());
        assertEquals(R.drawable.ic_play1, shadowOf(play.getDrawable()).getCreatedFromResId());

        // volume steps of 3 within 0..15, shown on the bar and set on the music stream
        ProgressBar volume = radio.findViewById(R.id.radio_volume);
        // The bar starts at the stream volume that was set before launch.
        assertEquals(13, volume.getProgress());
        radio.findViewById(R.id.radio_more).performClick();
        // 13 + 3 is clamped to 15 on both the bar and the music stream.
        assertEquals(15, volume.getProgress());
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        radio.findViewById(R.id.radio_less).performClick();
        // 15 − 3 = 12.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(12, volume.getProgress());
    }

    @Test
    public void aStationThatFailsToOpenLeavesTheOthersPlayable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] urls = app.getResources().getStringArray(R.array.radio_url);
        for (String url : urls) MediaTestSupport.register(url);
        // Opening station 1 will throw this IOException, while the other URLs load normally.
        ShadowMediaPlayer.addException(DataSource.toDataSource(urls[1]), new IOException("unreachable"));
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class,
                new Intent().setClass(app, RadioActivity.class)).setup().get();
        RecyclerView list = radio.findViewById(R.id.radio_recycle);
        // Lets the creation work finish before the first tap.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // not offered for playing (the host's player, unlike a device's, takes prepareAsync without a source)
        assertFalse(radio.findViewById(R.id.radio_play).isEnabled());
        // After the failure, another station still plays on the same player.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radio.player.isPlaying());
    }
}
