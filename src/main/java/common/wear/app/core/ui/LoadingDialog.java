/*
 * Shows a progress dialog that cannot be cancelled and records it in two places: as the single
 * current dialog here, and in Dialogs for bulk release.
 */
package common.wear.app.core.ui;

import android.app.ProgressDialog;
import android.content.Context;

/** A progress dialog with a title and a message that cannot be cancelled; one is current at a time. */
public class LoadingDialog extends ProgressDialog {
    /**
     * Holds only the dialog shown last. A second show replaces the reference without dismissing
     * the first dialog, which Dialogs.releaseAll can still reach.
     */
    private static LoadingDialog current;

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        // Back presses and outside touches cannot close it, so it stays until dismissCurrent or
        // Dialogs.releaseAll closes it.
        dialog.setCancelable(false);
        dialog.show();
        current = dialog;
        Dialogs.track(dialog);
        return dialog;
    }

    /** Dismisses the dialog shown last, if any. */
    public static void dismissCurrent() {
        if (current != null) {
            current.dismiss();
            // Cleared so that a second call does nothing.
            current = null;
        }
    }
}
