/*
 * Holds the player's views, duration text and shared second counter. When run, it creates the
 * player's timer and schedules a ProgressTask on it immediately and then every 1000 ms. The thread
 * ends right after scheduling; the timer's own thread does the ticking, and AudioPlayer cancels
 * that timer in onStop.
 */
package com.norvolix.knowledgeAll.utils;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;

class ProgressThread extends Thread {
    final AudioPlayer player;
    final int[] progress;
    final String duration;
    final SeekBar seekBar;
    final TextView textView;
    ProgressThread(AudioPlayer activity, int[] position, String durationText, TextView timeText, SeekBar bar) {
        player = activity;
        progress = position;
        duration = durationText;
        textView = timeText;
        seekBar = bar;
    }

    @Override
    public void run() {
        super.run();
        player.timer = new Timer();
        player.timer.schedule(new ProgressTask(this),0,1000);
    }
}
