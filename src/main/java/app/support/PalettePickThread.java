/*
 * Derives two theme colors from a bitmap with the AndroidX Palette library, stores them in
 * preferences, and paints the window, both drawers and any color listener with them. Palette
 * generation runs asynchronously, and its result is handled on the UI thread because it touches
 * views. Which palette accessors are used depends on the theme_dark_light preference, and each
 * accessor's argument is the fallback used when that swatch is absent. The bottom drawer is peeked
 * whether or not a palette was produced.
 */
package app.support;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import androidx.palette.graphics.Palette;

import com.norvolix.knowledgeAll.MainActivity;
import com.norvolix.knowledgeAll.R;

public class PalettePickThread extends Thread {
    public final Bitmap bitmap;
    public final MainActivity.BackgroundLoader.ControllerHolder parent;

    public PalettePickThread(MainActivity.BackgroundLoader.ControllerHolder parent, Bitmap bitmap) {
        this.parent = parent;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        super.run();
        Palette.from(bitmap).generate(palette -> parent.parent.activity.runOnUiThread(() -> {
            if (palette != null) {
                int c1;
                int c2;
                // Mode 1 prefers muted swatches and mode 2 vibrant ones, falling back to the
                // dominant color and then to the default color resources; mode 0 and any unknown
                // value use the dominant color for c1 and the vibrant swatch for c2.
                switch (parent.parent.activity.preferences.getString("theme_dark_light", "0")) {
                    case "1":
                        c1 = palette.getDarkMutedColor(palette.getDominantColor(parent.parent.activity.getColor(R.color.default_dark)));
                        c2 = palette.getMutedColor(palette.getLightMutedColor(palette.getDominantColor(parent.parent.activity.getColor(R.color.default_light))));
                        break;
                    case "2":
                        c1 = palette.getDarkVibrantColor(palette.getDominantColor(parent.parent.activity.getColor(R.color.default_dark)));
                        c2 = palette.getVibrantColor(palette.getLightVibrantColor(palette.getDominantColor(parent.parent.activity.getColor(R.color.default_light)) + 30));
                        break;
                    case "0":
                    default:
                        c1 = palette.getDominantColor(parent.parent.activity.getColor(R.color.default_dark));
                        c2 = palette.getVibrantColor(parent.parent.activity.getColor(R.color.default_light));
                }
                parent.parent.activity.preferences
                        .edit()
                        .putInt("color1", c1)
                        .putInt("color2", c2)
                        .apply();

                int finalC1 = c1;
                parent.parent.activity.runOnUiThread(() -> parent.parent.activity.getWindow()
                        .getDecorView()
                        .setBackground(new ColorDrawable(finalC1)));

                MainActivity.getTopNavigationDrawer(parent.parent.activity).setBackgroundColor(c1);
                MainActivity.getBottomActionDrawer(parent.parent.activity).setBackgroundColor(c1);
                // The listener is optional, and it receives both colors only when a palette
                // exists.
                if (parent.parent.activity.colorAlreadyListener != null)
                    parent.parent.activity.colorAlreadyListener.setColors(c1, c2);
            }

            MainActivity.getBottomActionDrawer(parent.parent.activity).getController().peekDrawer();
        }));
    }
}
