/*
 * Timer task that increments a shared one-element counter on the UI thread and sets the progress
 * bar to calc(count) × 25 + 75; a calc result of 0.5 gives 87.5, which the cast turns into 87.
 */
package app.support;

import com.norvolix.knowledgeAll.MainParser;

import java.util.TimerTask;

public class ProgressUpdateTask extends TimerTask {
    public final MainParser.ProgressHolder parser;
    public final int[] progressCounter;

    public ProgressUpdateTask(MainParser.ProgressHolder parser, int[] progress) {
        this.parser = parser;
        this.progressCounter = progress;
    }

    @Override
    public void run() {
        parser.parser.progressBar.post(() -> {
            progressCounter[0]++;
            parser.parser.progressBar.setProgress((int)((parser.parser.calc(progressCounter[0]) * 25.0F) + 75.0F));
        });
    }
}
