/*
 * A TimerTask that, when it fires, re-enables the held XiaoSong's aiButton on that activity's UI
 * thread.
 */
package app.song;

import com.norvolix.knowledgeAll.songshu.XiaoSong;

import java.util.TimerTask;

public class SongEnableTask extends TimerTask {
    public final XiaoSong song;

    public SongEnableTask(XiaoSong context) {
        super();
        song=context;
    }

    @Override
    public void run() {
        song.runOnUiThread(() -> song.aiButton.setEnabled(true));
    }
}
