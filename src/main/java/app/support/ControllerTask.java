/*
 * Timer task that closes the top navigation drawer when it fires, moving to the UI thread because
 * Timer runs its tasks on its own background thread.
 */
package app.support;

import com.norvolix.knowledgeAll.MainActivity;

import java.util.TimerTask;

public class ControllerTask extends TimerTask {
    public final MainActivity.BackgroundLoader.ControllerHolder parent;
    public ControllerTask(MainActivity.BackgroundLoader.ControllerHolder parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.activity.runOnUiThread(() -> {
            MainActivity.getTopNavigationDrawer(parent.parent.activity).getController().closeDrawer();
        });
    }
}
