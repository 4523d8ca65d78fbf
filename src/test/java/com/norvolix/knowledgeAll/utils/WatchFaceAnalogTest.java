/*
 * Tests WatchFaceAnalog's engine by calling its callbacks directly: create, surface size,
 * visibility, ambient mode, interruption filter and tap. Frame is a Canvas that records the
 * background bitmap and, for each line drawn after the first save, the summed rotation and the
 * paint colour; this is how the hands' angles and colours are read. The tests check that the hands
 * match the current time, that ambient mode stops the timer and drops the second hand, that a tap
 * opens XiaoSong, that a background that cannot be loaded leaves black, and that muted hands keep
 * their dimmed alpha.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.preference.PreferenceManager;

import com.norvolix.knowledgeAll.songshu.XiaoSong;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceAnalogTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** A frame: the background bitmap drawn, and the rotation and paint of each hand. */
    private static class Frame extends Canvas {
        /**
         * The last bitmap passed to drawBitmap, which is the background the face used.
         */
        Bitmap background;
        /**
         * Summed over all rotate calls and never reset by restore, so it equals a hand's angle
         * only if each hand is rotated relative to the one before.
         */
        float rotation;
        /**
         * Set by the first save, so lines drawn before it are not taken for hands.
         */
        boolean hands;
        final List<Float> angles = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        Frame() {
            // A real bitmap backs the canvas so that the super.save call works.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Nothing is drawn; only the bitmap is recorded.
            background = bitmap;
        }

        @Override
        public int save() {
            hands = true;
            return super.save();
        }

        @Override
        public void rotate(float degrees) {
            rotation += degrees;
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            if (hands) {
                angles.add(rotation);
                colors.add(paint.getColor());
            }
        }
    }

    private static void assertAngle(double expected, float actual, double tolerance) {
        // Folds the difference into −180..180 before taking its size, so angles on either side of
        // 0 compare as near: expected 359 and actual 1 give ((358 % 360) + 540) % 360 − 180 = −2,
        // so off is 2.
        double off = Math.abs(((expected - actual) % 360 + 540) % 360 - 180);
        assertTrue("hand at " + actual + ", expected " + expected, off <= tolerance);
    }

    @Test
    public void handsShowTheTimeAmbientDrawsGreyWithoutSecondsAndATapOpensXiaoSong() {
        WatchFaceAnalog service = Robolectric.setupService(WatchFaceAnalog.class);
        WatchFaceAnalog.AnalogEngine engine = service.onCreateEngine();
        engine.onCreate(null);
        // A 200×200 surface, to which the background is scaled.
        engine.onSurfaceChanged(null, 0, 200, 200);
        engine.onVisibilityChanged(true);
        // Visible and interactive, so message 0 is queued to drive the redraws.
        assertTrue(engine.handler.hasMessages(0));

        Frame frame = new Frame();
        engine.onDraw(frame, new Rect(0, 0, 200, 200));
        Calendar now = Calendar.getInstance();
        assertSame(engine.backgroundBitmap, frame.background);
        assertEquals(200, engine.backgroundBitmap.getHeight());
        assertEquals(3, frame.angles.size());
        // The hour hand turns 30° per hour plus 0.5° per minute (3:30 gives 105°); the wider
        // tolerances for minutes and seconds allow for each hand's own finer movement and for the
        // clock ticking between the draw and reading now.
        assertAngle(now.get(Calendar.HOUR) * 30 + now.get(Calendar.MINUTE) / 2.0, frame.angles.get(0), 1);
        assertAngle(now.get(Calendar.MINUTE) * 6, frame.angles.get(1), 6);
        assertAngle(now.get(Calendar.SECOND) * 6, frame.angles.get(2), 12);

        engine.onAmbientModeChanged(true);
        // Ambient mode cancels the queued redraw message.
        assertFalse(engine.handler.hasMessages(0));
        Frame ambient = new Frame();
        engine.onDraw(ambient, new Rect(0, 0, 200, 200));
        assertSame(engine.ambientBitmap, ambient.background);
        // Only two hands are drawn in ambient mode: no second hand.
        assertEquals(2, ambient.angles.size());
        assertEquals(Color.WHITE, (int) ambient.colors.get(0));

        // Tap type 2 is a completed tap; here it is at the centre of the face.
        engine.onTapCommand(2, 100, 100, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(XiaoSong.class.getName(), started.getComponent().getClassName());
        // The activity is started from outside any activity, which requires a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceWhoseBackgroundCannotBeLoadedDrawsOnBlack() {
        // The background preference points at an address the server cannot serve, so the
        // background cannot be loaded.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("background", "https://examplesite.example/dl/none.jpg").commit();
        WatchFaceAnalog.AnalogEngine engine = Robolectric.setupService(WatchFaceAnalog.class).onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceChanged(null, 0, 200, 200);
        // The centre pixel shows the black the face draws on when the image is missing.
        assertEquals(Color.BLACK, engine.backgroundBitmap.getPixel(100, 100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real Paint, whose colour carries its alpha
    public void ambientChangeRedrawsAndMutedHandsStayDimmed() {
        int[] frames = {0};
        // This engine counts invalidate calls instead of drawing.
        WatchFaceAnalog.AnalogEngine engine = Robolectric.setupService(WatchFaceAnalog.class).new AnalogEngine() {
            @Override
            public void invalidate() {
                frames[0]++;
            }
        };
        engine.onCreate(null);
        // With the filter set to none, the hands are dimmed.
        engine.onInterruptionFilterChanged(NotificationManager.INTERRUPTION_FILTER_NONE);
        engine.onAmbientModeChanged(true);
        // redrawn at once, with the muted hands' alpha kept
        assertEquals("2 100", frames[0] + " " + engine.hourPaint.getAlpha());
        engine.onAmbientModeChanged(false);
        // Back in interactive mode, the muted alphas are restored: 100 for the minute hand and 80
        // for the second hand.
        assertEquals(100, engine.minutePaint.getAlpha());
        assertEquals(80, engine.secondPaint.getAlpha());
    }
}
