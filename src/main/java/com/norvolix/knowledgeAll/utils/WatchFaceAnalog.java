/*
 * Analog watch face. Each frame draws a background picture (a grayscale copy or plain black in
 * ambient mode), twelve hour ticks, and the hour and minute hands, plus the second hand when not
 * ambient. While the face is visible and not ambient, TickHandler and tick repaint it on every
 * whole second; in ambient mode the system's minute tick drives the repaints. Hand colors come
 * from a Palette of the background. The ambient and palette callbacks rewrite the same Paint
 * objects through updatePaintsForMode, and mute changes adjust their alpha. A tap opens the
 * XiaoSong screen.
 */
package com.norvolix.knowledgeAll.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;

import app.ui.helper.BackgroundImageLoader;

import com.norvolix.knowledgeAll.songshu.XiaoSong;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WatchFaceAnalog extends CanvasWatchFaceService {

    /**
     * Tick period; tick aligns each repaint to the next whole multiple of it.
     */
    public static final long INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1);

    public static long getIntervalMillis() {
        return INTERVAL_MILLIS;
    }

    /**
     * Holds the engine weakly, so a queued tick message does not keep a destroyed engine
     * reachable. Only message 0 is acted on, and only while the engine still exists.
     */
    public static class TickHandler extends Handler {
        public final WeakReference<AnalogEngine> engineRef;

        public TickHandler(AnalogEngine engine) {
            engineRef = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            AnalogEngine engine = engineRef.get();
            if (engine != null && msg.what == 0) {
                engine.tick();
            }
        }
    }


    @Override
    public AnalogEngine onCreateEngine() {
        return new AnalogEngine();
    }

    public class AnalogEngine extends Engine {
        /**
         * Set in onPropertiesChanged. With either flag set, ambient mode draws plain black and no
         * grayscale bitmap is built.
         */
        public boolean lowBitAmbient;
        public boolean burnInProtection;
        /**
         * The interruption-filter mute state. The ambient state is
         * kept in isAmbient.
         */
        public boolean muted;

        //绘图资源
        public boolean isAmbient, receiverRegistered = false;
        public Bitmap backgroundBitmap, ambientBitmap;
        public Calendar calendar;
        /**
         * Built during field initialisation with this engine; message 0 is the per-second tick.
         */
        public final Handler handler = new TickHandler(this);
        /**
         * A time zone change re-zones the shared calendar and forces a redraw. The receiver is
         * registered only while the face is visible.
         */
        public final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            }
        };
        /**
         * Filled in onSurfaceChanged. drawHands uses centerX as the dial radius, so on a
         * non-square surface the dial follows half the width.
         */
        public float centerX, centerY, secondHandLength, minuteHandLength, hourHandLength;
        public int handColor, secondHandColor, shadowColor;
        public Paint backgroundPaint, hourPaint, minutePaint, secondPaint, tickPaint;

        @Override
        public void onCreate(SurfaceHolder holder) {
            // 初始化绘图工具
            super.onCreate(holder);

            // Tap events must be accepted for onTapCommand to be delivered.
            WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(WatchFaceAnalog.this)
                    .setAcceptsTapEvents(true);
            setWatchFaceStyle(builder.build());
            // The calendar exists before any timezone broadcast or draw can use it. initBackground
            // starts the palette work before initPaints creates the paints. The palette result is
            // delivered on the main thread after onCreate returns, so updatePaintsForMode finds
            // the paints in place.
            calendar = Calendar.getInstance();
            initBackground();
            initPaints();
        }

        // 设置颜色画笔
        public final void initPaints() {
            // Starting colors, used until the palette callback replaces them.
            handColor = Color.WHITE;
            secondHandColor = Color.RED;
            shadowColor = Color.BLACK;

            hourPaint = new Paint();
            hourPaint.setColor(handColor);
            hourPaint.setStrokeWidth(5f);
            hourPaint.setAntiAlias(true);
            hourPaint.setStrokeCap(Paint.Cap.ROUND);
            hourPaint.setShadowLayer(6f, 0f, 0f, shadowColor);

            minutePaint = new Paint();
            minutePaint.setColor(handColor);
            minutePaint.setStrokeWidth(3f);
            minutePaint.setAntiAlias(true);
            minutePaint.setStrokeCap(Paint.Cap.ROUND);
            minutePaint.setShadowLayer(6f, 0f, 0f, shadowColor);

            secondPaint = new Paint();
            secondPaint.setColor(secondHandColor);
            secondPaint.setStrokeWidth(2f);
            secondPaint.setAntiAlias(true);
            secondPaint.setStrokeCap(Paint.Cap.ROUND);
            secondPaint.setShadowLayer(6f, 0f, 0f, shadowColor);

            tickPaint = new Paint();
            tickPaint.setColor(handColor);
            tickPaint.setStrokeWidth(2f);
            tickPaint.setAntiAlias(true);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setShadowLayer(6f, 0f, 0f, shadowColor);
        }

        // 初始化背景图像
        public final void initBackground() {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.BLACK);

            BackgroundImageLoader loader = new BackgroundImageLoader(WatchFaceAnalog.this);
            backgroundBitmap = loader.loadBackground();
            // no picture could be loaded (no network, a missing file): the face draws on black
            if (backgroundBitmap == null) backgroundBitmap = Bitmap.createBitmap(new int[]{Color.BLACK}, 1, 1, Bitmap.Config.ARGB_8888);
            // The vibrant, light vibrant and dark muted swatches become the second-hand, hand and
            // shadow colors, falling back to red, white and black when a swatch is missing.
            // updatePaintsForMode then applies them for the current mode.
            androidx.palette.graphics.Palette.from(backgroundBitmap).generate(palette -> {
                if (palette != null) {
                    secondHandColor = palette.getVibrantColor(Color.RED);
                    handColor = palette.getLightVibrantColor(Color.WHITE);
                    shadowColor = palette.getDarkMutedColor(Color.BLACK);
                    updatePaintsForMode();
                }

            });

        }

        @Override
        public void onDestroy() {
            // Dropping the queued tick ends the per-second chain before the engine goes away.
            handler.removeMessages(0);
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);


            // 计算时钟中心
            centerX = width / 2f;
            centerY = height / 2f;

            // 设置指针长度
            secondHandLength = (float) (centerX * 0.875);
            // Hand lengths are fractions of half the width: at 400 px wide, centerX is 200, giving
            // 175, 150 and 100 px for the second, minute and hour hands.
            minuteHandLength = (float) (centerX * 0.75);
            hourHandLength = (float) (centerX * 0.5);

            // Scaling by height keeps the aspect ratio. A 1×1 fallback on a 400 px tall surface
            // becomes 400×400. An 800×600 picture becomes 533×400 and is drawn from the left edge,
            // so its right part falls outside a 400 px wide surface. Each call rescales the bitmap
            // left by the previous call.
            float scale = (float) height / backgroundBitmap.getHeight();
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
                    (int) (backgroundBitmap.getWidth() * scale),
                    (int) (backgroundBitmap.getHeight() * scale), true);
            // The grayscale copy is needed only for ambient mode on screens with neither flag, the
            // one case in which drawBackground reads ambientBitmap.
            if (!burnInProtection && !lowBitAmbient) {
                createAmbientBitmap();
            }
        }

        public final void createAmbientBitmap() {
            ambientBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(ambientBitmap);
            Paint grayPaint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 maps each pixel to its gray level, at the same size as the scaled
            // background.
            colorMatrix.setSaturation(0);
            grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(backgroundBitmap, 0, 0, grayPaint);
        }

        public final void tick() {
            invalidate();
            if (isInteractive()) {
                // Waits only until the next whole second: at now = 12345 ms the delay is 1000 −
                // 345 = 655 ms, so the next tick lands at 13000. When the face is not interactive,
                // no message is sent and the chain stops.
                long now = System.currentTimeMillis();
                long delay = getIntervalMillis() - (now % getIntervalMillis());
                handler.sendEmptyMessageDelayed(0, delay);
            }
        }

        public final boolean isInteractive() {
            return isVisible() && !isAmbient;
        }

        public final void resetTicking() {
            // Clearing first keeps a single chain of tick messages; the immediate message restarts
            // it.
            handler.removeMessages(0);
            if (isInteractive()) {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            long now = System.currentTimeMillis();
            // The calendar is set on every draw, so the hands show the time of this frame.
            calendar.setTimeInMillis(now);
            drawBackground(canvas);
            drawHands(canvas);
        }

        /**
         * Three cases: black on low-bit or burn-in screens in ambient, the grayscale copy on other
         * screens in ambient, and the full picture otherwise.
         */
        public final void drawBackground(Canvas canvas) {
            //绘制背景
            if (isAmbient && (lowBitAmbient || burnInProtection)) {
                canvas.drawColor(Color.BLACK);
            } else if (isAmbient) {
                canvas.drawBitmap(ambientBitmap, 0, 0, backgroundPaint);
            } else {
                canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundPaint);
            }
        }

        public final void drawHands(Canvas canvas) {
            float radius = centerX;
            // Ticks run 10 px inward from the edge.
            float tickRadius = radius - 10;

            // 绘制时钟刻度
            for (int i = 0; i < 12; i++) {
                // Angle 0 is 12 o'clock. Using sin for x and −cos for y turns clockwise on a
                // canvas whose y grows downward: i = 3 gives rad π/2, so x = +radius and y = 0,
                // the 3 o'clock tick.
                double rad = (float) (i * Math.PI * 2 / 12);
                float innerX = (float) Math.sin(rad) * tickRadius;
                float innerY = (float) -Math.cos(rad) * tickRadius;
                float outerX = (float) Math.sin(rad) * radius;
                float outerY = (float) -Math.cos(rad) * radius;
                canvas.drawLine(centerX + innerX, centerY + innerY, centerX + outerX, centerY + outerY, tickPaint);
            }

            // 计算指针的位置
            float secRot = (calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) / 1000f) * 6f;
            // Degrees from 12. Seconds include milliseconds (15.5 s gives 93°). Minutes move in
            // whole 6° steps. Hours use HOUR (0–11) plus half a degree per minute, so 3:30 gives
            // 90 + 15 = 105°.
            float minRot = (calendar.get(Calendar.MINUTE)) * 6f;
            float hrRot = ((calendar.get(Calendar.HOUR) * 30f) + (calendar.get(Calendar.MINUTE) / 2f));

            // 保存画布状态
            canvas.save();

            // 绘制时针
            canvas.rotate(hrRot, centerX, centerY);
            // Hands begin 4 px from the center, at the edge of the center dot.
            canvas.drawLine(centerX, centerY - 4, centerX, centerY - hourHandLength, hourPaint);

            // 绘制分针
            canvas.rotate(minRot - hrRot, centerX, centerY);
            // Rotations add up: the canvas is already turned by hrRot, so turning by minRot −
            // hrRot leaves it at minRot. The second hand likewise subtracts minRot.
            canvas.drawLine(centerX, centerY - 4, centerX, centerY - minuteHandLength, minutePaint);

            // 绘制秒针
            if (!isAmbient) {
                // No second hand in ambient mode, where repaints come only from the minute tick.
                canvas.rotate(secRot - minRot, centerX, centerY);
                canvas.drawLine(centerX, centerY - 4, centerX, centerY - secondHandLength, secondPaint);
            }

            // 绘制中心点
            canvas.drawCircle(centerX, centerY, 4, tickPaint);

            // 恢复画布状态
            canvas.restore();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // Broadcasts are not received while the face is hidden, so the zone is refreshed when
            // it becomes visible.
            if (visible) {
                registerTimeZoneReceiver();
                calendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            } else {
                unregisterTimeZoneReceiver();
            }

            // Starts the per-second chain when the face is visible and not ambient, and stops it
            // otherwise.
            resetTicking();
        }

        public final void registerTimeZoneReceiver() {
            // The flag keeps registration and unregistration paired; unregistering a receiver that
            // is not registered throws IllegalArgumentException.
            if (receiverRegistered) return;

            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            WatchFaceAnalog.this.registerReceiver(timeZoneReceiver, filter);
        }

        public final void unregisterTimeZoneReceiver() {
            if (!receiverRegistered) return;

            receiverRegistered = false;
            WatchFaceAnalog.this.unregisterReceiver(timeZoneReceiver);
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
            // Only total silence (INTERRUPTION_FILTER_NONE) counts as muted. The hour and minute
            // hands then drop to alpha 100 of 255, and the second hand to 80.
            boolean inMuteMode = (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE);

            if (muted != inMuteMode) {
                muted = inMuteMode;
                hourPaint.setAlpha(inMuteMode ? 100 : 255);
                minutePaint.setAlpha(inMuteMode ? 100 : 255);
                secondPaint.setAlpha(inMuteMode ? 80 : 255);
                invalidate();
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            isAmbient = inAmbientMode;
            updatePaintsForMode();
            // Ambient paints turn white, with no anti-aliasing or shadow; the face is redrawn in
            // them at once. resetTicking then stops or restarts the per-second ticks.
            invalidate();
            resetTicking();
        }

        /**
         * Called from onAmbientModeChanged and from the palette callback. Both rewrite the same
         * four paints, so each call rebuilds them from the current isAmbient and muted state.
         */
        public final void updatePaintsForMode() {
            if (isAmbient) {
                // 在AmbientMode下， 将所有画笔设置为白色并禁用阴影。
                hourPaint.setColor(Color.WHITE);
                minutePaint.setColor(Color.WHITE);
                secondPaint.setColor(Color.WHITE);
                tickPaint.setColor(Color.WHITE);
                hourPaint.setAntiAlias(false);
                minutePaint.setAntiAlias(false);
                secondPaint.setAntiAlias(false);
                tickPaint.setAntiAlias(false);
                hourPaint.clearShadowLayer();
                minutePaint.clearShadowLayer();
                secondPaint.clearShadowLayer();
                tickPaint.clearShadowLayer();
            } else {
                hourPaint.setColor(handColor);
                minutePaint.setColor(handColor);
                secondPaint.setColor(secondHandColor);
                tickPaint.setColor(handColor);
                hourPaint.setAntiAlias(true);
                minutePaint.setAntiAlias(true);
                secondPaint.setAntiAlias(true);
                tickPaint.setAntiAlias(true);
                hourPaint.setShadowLayer(6f, 0f, 0f, shadowColor);
                minutePaint.setShadowLayer(6f, 0f, 0f, shadowColor);
                secondPaint.setShadowLayer(6f, 0f, 0f, shadowColor);
                tickPaint.setShadowLayer(6f, 0f, 0f, shadowColor);
            }
            // setColor brings back full alpha: a muted face keeps its hands dimmed
            if (muted) {
                hourPaint.setAlpha(100);
                minutePaint.setAlpha(100);
                secondPaint.setAlpha(80);
            }
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Missing keys read as false, so ambient mode falls back to the grayscale copy.
            lowBitAmbient = properties.getBoolean("low_bit_ambient", false);
            burnInProtection = properties.getBoolean("burn_in_protection", false);
        }

        //这里是表盘交互的代码
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // 2 为轻触
            if (tapType == 2) {
                Intent intent = new Intent(WatchFaceAnalog.this, XiaoSong.class);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Any tap type triggers a redraw.
            invalidate();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient mode there are no tick messages, so this system time tick is what moves
            // the hands.
            invalidate();
        }
    }
}
