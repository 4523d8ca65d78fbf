package app.ui.helper;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen facts of the device the app runs on.
 */
public class DeviceUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isRoundScreen(Context context) {
        return context.getResources().getConfiguration().isScreenRound();
    }

    public static boolean isRound(Context context) {
        return isRoundScreen(context);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
