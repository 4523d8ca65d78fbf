package com.norvolix.knowledgeAll.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.widget.Toast;

import com.norvolix.knowledgeAll.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Digital watch face that draws the time as text: H:MM in ambient mode and H:MM:SS in interactive
 * mode.
 */
public class WatchFace_Digital extends CanvasWatchFaceService {

        /**
         * Update rate in milliseconds for interactive mode. We update once a second since seconds are
         * displayed in interactive mode.
         */
        private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Handler message id for updating the time periodically in interactive mode.
     */
    private static final int MSG_UPDATE_TIME = 0;
        private static final Typeface DIGITAL_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    @Override
    public DigitalEngine onCreateEngine() {
        return new WatchFace_Digital.DigitalEngine();
    }

    /**
     * Holds the engine only through a weak reference, so a queued tick does not keep the engine
     * alive. Once the engine is collected, messages are dropped.
     */
    public static class TimeTickHandler extends Handler {
            private final WeakReference<WatchFace_Digital.DigitalEngine> engineRef;

            public TimeTickHandler(DigitalEngine engine) {
                engineRef = new WeakReference<>(engine);
            }

            @Override
            public void handleMessage(Message msg) {
                DigitalEngine engine = engineRef.get();
                if (engine != null) {
                    switch (msg.what) {
                        case MSG_UPDATE_TIME:
                            engine.updateTime();
                            break;
                    }
                }
            }
        }

    public class DigitalEngine extends CanvasWatchFaceService.Engine {

            /**
             * Only MSG_UPDATE_TIME is posted here, and updateTimer keeps at most one tick chain
             * pending at a time.
             */
            private final Handler updateHandler = new WatchFace_Digital.TimeTickHandler(this);
            private float xOffset;
            private float yOffset;
            private Paint backgroundPaint;
            private Paint textPaint;
            private Calendar calendar;
            private boolean lowBitAmbient;
        /**
         * Receiver to update the time zone.
         */
        private final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Keeps the calendar on the new default zone so the next draw shows local
                        // time.
                        calendar.setTimeZone(TimeZone.getDefault());
                        invalidate();
                    }
                };
         // Whether the timezone receiver is registered.
            private boolean timeZoneReceiverRegistered = false;
        private boolean inAmbientMode;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            WatchFaceStyle watchFaceStyle = new WatchFaceStyle.Builder(WatchFace_Digital.this)
            .setAcceptsTapEvents(true)
            .build();
    setWatchFaceStyle(watchFaceStyle);
            // Created here because the visibility callbacks and onDraw use it without a null
            // check.
            calendar = Calendar.getInstance();
            Resources resources = WatchFace_Digital.this.getResources();
            yOffset = resources.getDimension(R.dimen.digital_y_offset);
            backgroundPaint = new Paint();
           backgroundPaint.setColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(),
                    R.color.background));
            textPaint = new Paint();
            textPaint.setTypeface(DIGITAL_TYPEFACE);
            textPaint.setAntiAlias(true);
            textPaint.setColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(),
                    R.color.digital_text));
        }

    @Override
    public void onDestroy() {
        // Drops any pending tick so updateTime cannot run after the engine is destroyed.
        updateHandler.removeMessages(MSG_UPDATE_TIME);
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            registerTimeZoneReceiver();

            // Update time zone in case it changed while we weren't visible.
            calendar.setTimeZone(TimeZone.getDefault());
            invalidate();
        } else {
            unregisterTimeZoneReceiver();
        }
        // Whether the timer should be running depends on whether we're visible (as well as
        // whether we're in ambient mode), so we may need to start or stop the timer.
        updateTimer();
    }

    @Override
    public void onApplyWindowInsets(WindowInsets insets) {
        super.onApplyWindowInsets(insets);

        // Load resources that have alternate values for round watches.
        Resources resources = WatchFace_Digital.this.getResources();
        boolean isRound = insets.isRound();
        // The x offset and text size depend on whether the screen is round. The y offset is set
        // once in onCreate.
        xOffset = resources.getDimension(isRound
                ? R.dimen.digital_x_offset_round : R.dimen.digital_x_offset);
        float textSize = resources.getDimension(isRound
                ? R.dimen.digital_text_size_round : R.dimen.digital_text_size);
        textPaint.setTextSize(textSize);
    }

    @Override
    public void onTimeTick() {
        super.onTimeTick();
        invalidate();
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        super.onAmbientModeChanged(inAmbientMode);
                this.inAmbientMode = inAmbientMode;
        if (lowBitAmbient) {
            // Anti-aliasing is switched off in ambient mode only on low-bit displays. On other
            // displays it stays on.
            textPaint.setAntiAlias(!inAmbientMode);
        }
        invalidate();
        // Whether the timer should be running depends on whether we're in ambient mode (as well
        // as whether we're visible), so we may need to start or stop the timer.
        updateTimer();
    }

    @Override
    public void onPropertiesChanged(Bundle properties) {
        super.onPropertiesChanged(properties);
        lowBitAmbient = properties.getBoolean("low_bit_ambient", false);
        properties.getBoolean("burn_in_protection", false);
    }

    @Override
    public void onTapCommand(int tapType, int x, int y, long eventTime) {
        switch (tapType) {
                    // Only tap type 2 shows the message. Every tap type still reaches invalidate() below.
                    case 2:
                        Toast.makeText(getApplicationContext(), R.string.message, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
                // In ambient mode the screen is filled with plain black. Otherwise the background
                // paint is used.
                if (isInAmbientMode()) canvas.drawColor(Color.BLACK); else
            canvas.drawRect(0, 0, bounds.width(), bounds.height(), backgroundPaint);

            // Draw H:MM in ambient mode or H:MM:SS in interactive mode.
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);

            // HOUR_OF_DAY runs 0 to 23: the face shows no AM/PM marker.
            String text = inAmbientMode
                    ? String.format("%d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE))
                    : String.format("%d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            canvas.drawText(text, xOffset, yOffset, textPaint);
        }

    private void updateTime() {
            invalidate();
        // The next tick is scheduled only while shouldTimerBeRunning holds. Otherwise the chain
        // stops until updateTimer restarts it.
        if (shouldTimerBeRunning()) {
                long timeMs = System.currentTimeMillis();
                // Waits until the next whole second so ticks line up with the clock. For example,
                // at 1234 ms the delay is 1000 - 234 = 766 ms.
                long delayMs = INTERACTIVE_UPDATE_RATE_MS
                        - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                updateHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
        }}

        private void registerTimeZoneReceiver() {
            if (timeZoneReceiverRegistered) return;
                timeZoneReceiverRegistered = true;
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                WatchFace_Digital.this.registerReceiver(timeZoneReceiver, filter);
    }
        private void unregisterTimeZoneReceiver() {
            if (!timeZoneReceiverRegistered) return;
            timeZoneReceiverRegistered = false;
            WatchFace_Digital.this.unregisterReceiver(timeZoneReceiver);
        }
        /**
         * The timer runs only while the face is visible and not in ambient mode.
         */
        private boolean shouldTimerBeRunning() {
                return isVisible() && !isInAmbientMode();
        }
        private void updateTimer() {
            // Clears any pending tick first so that an immediate restart never leaves two chains
            // running.
            updateHandler.removeMessages(MSG_UPDATE_TIME);
                if (shouldTimerBeRunning()) updateHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }}
