/*
 * Shared by the player tests: register reads a served WAV's length and hands it to
 * ShadowMediaPlayer, and waitFor pumps the main looper with short real sleeps until a condition
 * holds or about 30 s pass.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

/** What the players' tests share: the served media, and a bounded wait for worker threads. */
final class MediaTestSupport {
    private MediaTestSupport() {
    }

    /**
     * Fetches the WAV file the stub server serves at url and tells ShadowMediaPlayer its length
     * (data size / byte rate), so MediaPlayer accepts url as a data source.
     */
    static int register(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test before the header is read.
        assertEquals(200, c.getResponseCode());
        // Only the canonical 44-byte header is read; the samples are never fetched.
        byte[] head = new byte[44];
        try (DataInputStream in = new DataInputStream(c.getInputStream())) {
            in.readFully(head);
        }
        ByteBuffer wav = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian byte rate at offset 28 and data size at offset 40; 1000L keeps the product
        // in long. For example, 441000 bytes at 88200 bytes/s gives 5000 ms.
        int ms = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
        // Duration in ms and a preparation delay of zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return ms;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms sleep cap the wait at about 30 s.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and the assertion make a timeout fail the test instead of passing
        // silently.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
