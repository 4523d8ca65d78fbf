/*
 * TimerTask that, when the timer fires, opens the URL at a fixed index of a list with
 * BrowserLauncher in its default mode.
 */
package app.ui.helper;

import android.app.Activity;

import com.norvolix.knowledgeAll.utils.BrowserToolsLayout;

import java.util.List;
import java.util.TimerTask;

public class DelayedOpenTask extends TimerTask {
    public final List items;
    public final Activity activity;
    public final int index;

    /**
     * The list must hold a String at the given position when the task runs, or get or the cast
     * throws on the UI thread.
     */
    public DelayedOpenTask(BrowserToolsLayout.LinkHandler owner, Activity activity, List list, int position) {
        this.activity = activity;
        items = list;
        index = position;
    }

    /**
     * Runs after the delay; the browser launch runs on the activity's UI thread.
     */
    public void run() {
        activity.runOnUiThread(() -> new BrowserLauncher((String) items.get(index), activity));
    }
}
