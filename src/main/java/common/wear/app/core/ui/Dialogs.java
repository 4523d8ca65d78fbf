/*
 * Keeps a process-wide list of the dialogs LoadingDialog.show registers, so that one releaseAll
 * call dismisses every one of them still showing.
 */
package common.wear.app.core.ui;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/** The dialogs this package has shown, so that a closing screen can dismiss all it left open. */
public final class Dialogs {
    /**
     * Access goes only through the synchronized methods, which guard it with the class lock.
     * Entries stay in the list until releaseAll runs, even after a dialog has been dismissed.
     */
    private static final List<Dialog> OPEN = new ArrayList<>();

    private Dialogs() {
    }

    static synchronized void track(Dialog dialog) {
        OPEN.add(dialog);
    }

    /** Dismisses every dialog still showing and forgets them all. */
    public static synchronized void releaseAll() {
        for (Dialog dialog : OPEN) {
            // A dialog that was already closed is skipped but still dropped by the clear below.
            if (dialog.isShowing()) dialog.dismiss();
        }
        OPEN.clear();
    }
}
