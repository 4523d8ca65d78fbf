package app.wear.ui;

import android.content.Context;

/**
 * Screen sizes for laying out overlays on a watch.
 */
public class ScreenUtils {
    /**
     * The width of the screen in pixels (a watch screen is as high as it is wide).
     */
    public static int getScreenSizePx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The given fraction resource of a screen size, in pixels.
     */
    public static int getFractionOfScreenPx(Context context, int screenPx, int fractionId) {
        return (int) context.getResources().getFraction(fractionId, screenPx, screenPx);
    }
}
