/*
 * TimerTask that, when it fires, calls startDevelopmentActivity with a null argument on the given
 * Update, on the timer's thread.
 */
package app.ui.helper;

import com.norvolix.knowledgeAll.utils.Update;

import java.util.TimerTask;

public class UpdateTask extends TimerTask {
    public final Update update;

    public UpdateTask(Update update) {
        this.update = update;
    }

    public void run() {
        update.startDevelopmentActivity(null);
    }
}
