package com.norvolix.knowledgeAll.utils;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.R;

import java.io.IOException;
import java.util.Timer;

/**
 * Plays the audio at the "url" extra. The progress controls are set up only after the player has
 * been prepared.
 */
public class AudioPlayer extends AppCompatActivity {

    public MediaPlayer mediaPlayer;
    public Timer timer;

    /**
     * Formats seconds as minutes:seconds with no zero padding, e.g. 125 gives "2:5".
     */
    public String minSec(int sec) {
        int sec2 = sec % 60;
        int min = (sec - sec2) / 60;
        return "" + min + ":" + sec2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url == null) {
            finish();
            return;
        }

        mediaPlayer = new MediaPlayer();
        // The loader keeps its own reference: onStop may release the player and clear the field
        // before loading ends, and then the player's calls throw IllegalStateException.
        final MediaPlayer player = mediaPlayer;
        // prepare() blocks while it loads the source, so it runs off the main thread. play()
        // touches views, so it is posted back to the main looper.
        new Thread() {
            @Override
            public void run() {
                super.run();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    player.setDataSource(url);
                    player.prepare();
                    Handler handler = new Handler(getMainLooper());
                    handler.post(() -> {
                        if (mediaPlayer != null) play();
                    });
                    player.start();
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // stop the progress updates, they seek the player that is released below
        if (timer != null) timer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Wires the controls once the player is prepared. progress[0] is the shared position in
     * seconds: seeks write it and the timer advances it.
     */
    public void play() {
        final int[] progress = {0};
        TextView timeText = findViewById(R.id.textView51);
        SeekBar seekBar = findViewById(R.id.seekBar);
        FloatingActionButton fab = findViewById(R.id.floatingActionButton5);
        fab.setOnClickListener(v -> {
            // after onStop the player is released: a tap plays nothing
            if (mediaPlayer == null) return;
            if(mediaPlayer.isPlaying())mediaPlayer.pause();
            else mediaPlayer.start();
        });
        // The seek bar counts whole seconds, e.g. 125400 ms gives a max of 125.
        int duration = mediaPlayer.getDuration() / 1000;
        String durationText = minSec(duration);
        seekBar.setMax(duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int second, boolean fromUser) {
                // Only drags seek: the timer's own setProgress calls must not move the player back.
                // A drag seeks to the whole second and sets the shared counter.
                if (!fromUser || mediaPlayer == null) return;
                mediaPlayer.seekTo(second * 1000);
                progress[0] = second;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new ProgressThread(this, progress, durationText, timeText, seekBar).start();
    }
}
