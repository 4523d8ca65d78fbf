/*
 * Timer task that hides the bottom action drawer with GONE, so it frees its space, and does so on
 * the UI thread since Timer callbacks run off it.
 */
package app.support;

import android.view.View;

import com.norvolix.knowledgeAll.MainActivity;

import java.util.TimerTask;

public class HideViewTask extends TimerTask {
    public final MainActivity.HideHolder parent;
    public HideViewTask(MainActivity.HideHolder parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.runOnUiThread(() -> MainActivity.getBottomActionDrawer(parent.activity).setVisibility(View.GONE));
    }
}
