/*
 * Plays internet radio stations listed in two parallel string arrays, one of names and one of
 * stream URLs, through a single MediaPlayer. loadStation resets the player, sets the new source
 * and prepares it asynchronously. The prepared callback calls markReady, which re-enables the play
 * button, and starts playback if asked. The play button toggles play and pause only once ready is
 * true, and the plus and minus buttons move a volume bar in steps of three and copy its value to
 * the music stream.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.adapter.SimpleNoticeAdapter;
import app.ui.helper.NoticeItem;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RadioActivity extends AppCompatActivity {

    public MediaPlayer player;
    public RecyclerView playlistView;
    public List<NoticeItem> stations;
    public TextView titleText;
    public ProgressBar loadingBar;
    public ImageView playButton, lessButton, moreButton;
    /**
     * This is true only between the prepared callback and the next loadStation call, and onPlay
     * does nothing useful while it is false.
     */
    public boolean ready = false;
    public AudioManager audioManager;
    public ProgressBar volumeBar;
    public NestedScrollView scrollView;

    public void markReady() {
        loadingBar.setVisibility(View.INVISIBLE);
        playButton.setEnabled(true);
        ready = true;
    }

    /**
     * Disables the button and shows the spinner first, so no press reaches the player while it is
     * unprepared.
     */
    public final void loadStation(int position, boolean autoStart) {
        scrollView.smoothScrollTo(0, 0);
        ready = false;
        playButton.setImageDrawable(getDrawable(R.drawable.ic_play1));
        playButton.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);

        AudioAttributes attributes = new AudioAttributes.Builder()
               .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
               .build();

        try {
            // reset returns the player to the idle state, the only state in which MediaPlayer
            // accepts setDataSource, whatever station was loaded before.
            player.reset();
            player.setDataSource(RadioActivity.this, Uri.parse(stations.get(position).getUrl()));
        } catch (IOException e) {
            e.printStackTrace();
            // no source to prepare: the station stays unplayable
            return;
        }
        player.setAudioAttributes(attributes);

        // The listener is set again on each load. autoStart is true for list taps and false for
        // the first station loaded in onCreate.
        player.setOnPreparedListener(mediaPlayer -> {
            markReady();
            if (autoStart)
                play();
        });
        player.prepareAsync();
    }

    /**
     * Seeds the volume bar from the current music stream volume, so adjustVolume steps from the
     * real level.
     */
    public final void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeBar.setProgress(currentVolume);
            MyApp.printLog(0, "currentVolume" + currentVolume);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_radio);

        // Any exception during setup is only logged, which leaves the screen partly built.
        try {
            MyApp.tellMe("radio", this);
            scrollView = findViewById(R.id.radio_line);
            scrollView.setBackgroundColor(MyApp.mutedColor);
            volumeBar = findViewById(R.id.radio_volume);
            player = new MediaPlayer();
            playButton = findViewById(R.id.radio_play);
            lessButton = findViewById(R.id.radio_less);
            moreButton = findViewById(R.id.radio_more);
            loadingBar = findViewById(R.id.radio_pb);
            titleText = findViewById(R.id.radio_title);
            playlistView = findViewById(R.id.radio_recycle);
            stations = new ArrayList<>();

            playButton.setOnClickListener(this::onPlay);
            moreButton.setOnClickListener(this::adjustVolume);
            lessButton.setOnClickListener(this::adjustVolume);
            String[] names = getResources().getStringArray(R.array.radio_name);
            String[] urls = getResources().getStringArray(R.array.radio_url);
            LinearLayout radioPanel = findViewById(R.id.radio_panel);

            // urls must have at least as many entries as names, because pairs are matched by
            // index.
            for (int i = 0; i < names.length; i++)
                stations.add(i, new NoticeItem(names[i], urls[i]));

            initVolume();
            // Prepares the first station without playing it, so the play button becomes usable
            // once that station is ready.
            loadStation(0, false);
            SimpleNoticeAdapter adapter = new SimpleNoticeAdapter(this, stations);

            // stop ends the current stream before loadStation resets the player; the new station
            // starts itself once prepared.
            adapter.setOnItemClickListener((v, position) -> {
                player.stop();
                titleText.setText(stations.get(position).getText());
                loadStation(position, true);
            });

            playlistView.setAdapter(adapter);
            playlistView.setLayoutManager(new LinearLayoutManager(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player; the instance must not be used after this.
        player.release();
    }

    public void onPlay(View view) {
        if (ready) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                play();
            }
        } else {
            // A press before preparation just keeps the button disabled, and markReady enables it
            // again.
            view.setEnabled(false);
        }
    }

    public final void play() {
        player.start();
        playButton.setImageDrawable(getDrawable(R.drawable.ic_pause));
    }

    public final void pausePlayback() {
        player.pause();
        playButton.setImageDrawable(getDrawable(R.drawable.ic_play1));
    }

    /**
     * Moves the bar by three within 0 to 15, then applies the bar's value to the music stream
     * without showing the system volume UI. For example, 13 with plus gives 15, 10 with plus gives
     * 13, and 2 with minus gives 0.
     */
    public final void adjustVolume(View view) {
        int volume = volumeBar.getProgress();
        if (view.getId() == R.id.radio_less) {
            if (volume > 3) {
                volumeBar.setProgress(volume - 3);
            } else {
                volumeBar.setProgress(0);
            }
        } else if (view.getId() == R.id.radio_more) {
            if (volume < 12) {
                volumeBar.setProgress(volume + 3);
            } else {
                volumeBar.setProgress(15);
            }
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBar.getProgress(), 0);
    }
}
