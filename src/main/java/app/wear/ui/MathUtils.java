/*
 * Static helpers that clamp ints and floats to a range and check whether a view's activity window
 * has FLAG_LAYOUT_IN_OVERSCAN set.
 */
package app.wear.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.WindowManager;

@Deprecated
@TargetApi(VERSION_CODES.KITKAT_WATCH)
public class MathUtils {
    /**
     * Returns false whenever the view's context is not itself an Activity, such as a wrapping
     * context, even if the window has the flag.
     */
    public static boolean hasActivityFlag(View view) {
        Context context = view.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int flags = activity.getWindow().getAttributes().flags;
            return (flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN) != 0;
        }
        return false;
    }

    /**
     * The lower bound is tested first; for example, clampInt(5, -1, 0) returns 0 and clampInt(-3,
     * -1, 0) returns -1.
     */
    public static float clampFloat(float value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    public static int clampInt(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }
}
