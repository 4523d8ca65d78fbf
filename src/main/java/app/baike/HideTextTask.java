/*
 * Timer task that hides a text view when it fires; TimerTask runs on the timer's own thread, so
 * the change is posted to the history activity's UI thread.
 */
package app.baike;

import android.view.View;

import com.norvolix.knowledgeAll.baike.baike_history;
import com.norvolix.knowledgeAll.utils.CTextView;

import java.util.TimerTask;

public class HideTextTask extends TimerTask {
    public final baike_history historyActivity;
    public final CTextView textView;

    public HideTextTask(baike_history historyActivity, CTextView textView) {
        this.historyActivity = historyActivity;
        this.textView = textView;
    }

    @Override
    public void run() {
        historyActivity.runOnUiThread(() -> textView.setVisibility(View.GONE));
    }
}
