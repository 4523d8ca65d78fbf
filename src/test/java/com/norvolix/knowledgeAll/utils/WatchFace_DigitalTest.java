/*
 * Tests WatchFace_Digital's engine with native graphics, so the pixels drawn are real. frame draws
 * one frame into a 200×200 bitmap through a Canvas that also keeps the last text drawn in
 * drawn[0], and now formats the current time the same way for comparison. The tests check the text
 * with and without seconds, the background colour, anti-aliasing, the low-bit ambient palette, the
 * tap toast, and an immediate redraw on entering ambient mode. One test changes the default time
 * zone, and restoreZone puts it back after every test.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.WindowInsets;

import com.norvolix.knowledgeAll.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFace_DigitalTest {
    private final String[] drawn = new String[1];
    /**
     * Captured when the test instance is built, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A frame as the watch's face host asks for one; drawn[0] is the text it drew. */
    private Bitmap frame(WatchFace_Digital.DigitalEngine engine) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
                super.drawText(text, x, y, paint);
            }
        }, new Rect(0, 0, 200, 200));
        return bitmap;
    }

    private static String now(String format) {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour hour; a pattern of %d leaves it unpadded.
        return String.format(format, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private static Set<Integer> colours(Bitmap b) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        Set<Integer> set = new HashSet<>();
        // The set keeps each distinct ARGB value once.
        for (int p : pixels) set.add(p);
        return set;
    }

    @Test
    public void drawsTheTimeWithSecondsAndInAmbientModeWithoutThemOnBlack() {
        // a zone where it is now between 15:00 and 16:00
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // An offset of (15 − h + 24) % 24 hours from UTC moves UTC hour h to 15: h = 20 gives 19
        // hours, and 20 + 19 = 39, which is 15 modulo 24.
        TimeZone.setDefault(new SimpleTimeZone((15 - hour + 24) % 24 * 3600_000, "afternoon"));
        WatchFace_Digital face = Robolectric.setupService(WatchFace_Digital.class);
        WatchFace_Digital.DigitalEngine engine = face.onCreateEngine();
        engine.onCreate(null);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        Bundle lowBit = new Bundle();
        // "low_bit_ambient" is the watch-face property key for a low-bit ambient display.
        lowBit.putBoolean("low_bit_ambient", true);
        engine.onPropertiesChanged(lowBit);
        engine.onVisibilityChanged(true);

        // The time is read before and after the frame, and either one is accepted, because a
        // second may pass during the draw.
        String before = now("%d:%02d:%02d");
        Bitmap interactive = frame(engine);
        assertTrue(drawn[0].equals(before) || drawn[0].equals(now("%d:%02d:%02d")));
        // The corner pixel is outside the text, so it shows the background colour.
        assertEquals(face.getColor(R.color.background), interactive.getPixel(0, 0));
        // Anti-aliased text edges blend colours, giving more than the background and the text
        // colour alone.
        assertTrue(colours(interactive).size() > 2); // anti-aliased text

        engine.onAmbientModeChanged(true);
        before = now("%d:%02d");
        Bitmap ambient = frame(engine);
        assertTrue(drawn[0].equals(before) || drawn[0].equals(now("%d:%02d")));
        // a low-bit display gets black and the text colour only
        assertEquals(Set.of(0xFF000000, face.getColor(R.color.digital_text)), colours(ambient));

        // Tap type 2, a completed tap, shows the message string as a toast.
        engine.onTapCommand(2, 100, 100, 0);
        assertEquals(face.getString(R.string.message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enteringAmbientModeRedrawsWithoutSecondsAtOnce() {
        // Each redraw request draws a frame at once, so drawn[0] shows the result of every
        // invalidate call.
        WatchFace_Digital.DigitalEngine engine = Robolectric.setupService(WatchFace_Digital.class).new DigitalEngine() {
            @Override
            public void invalidate() {
                frame(this);
            }
        };
        engine.onCreate(null);
        engine.onVisibilityChanged(true);
        // Three parts separated by colons means seconds are shown.
        assertEquals(3, drawn[0].split(":").length);
        engine.onAmbientModeChanged(true);
        // Two parts right after the change means ambient mode redrew at once, without seconds.
        assertEquals(2, drawn[0].split(":").length);
    }
}
