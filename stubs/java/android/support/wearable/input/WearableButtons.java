// Stand-in for the Wear OS support library's WearableButtons (not served by any registry): a plain host has no stem buttons.
package android.support.wearable.input;

import android.content.Context;

public final class WearableButtons {

    /** Where a stem button sits; a plain host has none, so none is ever made. */
    public static final class ButtonInfo {
    }

    /** Returns null: the host has no button with this key code. */
    public static ButtonInfo getButtonInfo(Context context, int keyCode) {
        return null;
    }
}
