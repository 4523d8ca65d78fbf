// Stand-in for the Wear OS support library's CanvasWatchFaceService (not served by any registry): a Service whose Engine
// keeps the visible and ambient state the host reports and draws through onDraw onto the SurfaceHolder it was created with.
// The watch's face host is the device part: on a plain host a test plays it, calling onCreateEngine(), onCreate(holder),
// onSurfaceChanged, onVisibilityChanged, onAmbientModeChanged, onTimeTick and onTapCommand, and invalidate() or onDraw.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {

    public abstract Engine onCreateEngine();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {
        private SurfaceHolder holder;
        private boolean visible;
        private boolean ambient;

        public void onCreate(SurfaceHolder holder) {
            this.holder = holder;
        }

        public void onDestroy() {
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.holder = holder;
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onVisibilityChanged(boolean visible) {
            // Visibility is stored only here, so an override that skips super leaves isVisible()
            // false; in the library the framework records it before this call.
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        /** The host calls this once a minute (in ambient mode too). */
        public void onTimeTick() {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        /** The style is for the watch's system UI; a plain host shows none. */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Draws a frame now: onDraw on the holder's canvas, if the surface has one. */
        public void invalidate() {
            // Draws at once on the calling thread; the library only schedules the draw for a later
            // frame.
            if (holder == null) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
