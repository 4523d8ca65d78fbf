/*
 * Timer task that ProgressThread's timer runs every second. It reads the shared second counter,
 * advances it, and posts the elapsed time over the duration text, plus the seek bar position, to
 * the player's main thread.
 */
package com.norvolix.knowledgeAll.utils;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
    final ProgressThread thread;

    ProgressTask(ProgressThread owner) {
        thread = owner;
    }

    @Override
    public void run() {
        // The value shown is the one before the increment, so the first run shows 0:0. Seconds are
        // not zero-padded, so 65 shows as 1:5.
        int second = thread.progress[0];
        thread.progress[0]++;
        String msg = thread.player.minSec(second) + "/" + thread.duration;
        Handler handler = new Handler(thread.player.getMainLooper());
        TextView textView = thread.textView;
        SeekBar seekBar = thread.seekBar;
        handler.post(() -> {
            textView.setText(msg);
            seekBar.setProgress(second);
        });
    }
}
