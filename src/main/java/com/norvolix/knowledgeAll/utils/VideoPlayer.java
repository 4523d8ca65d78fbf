/*
 * Reads a URI string from the intent's "video" extra and plays it in the layout's VideoView as
 * soon as the screen is created.
 */
package com.norvolix.knowledgeAll.utils;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.R;

public class VideoPlayer extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.videoView);
        String video = getIntent().getStringExtra("video");
        // Without the extra there is nothing to play, so the screen closes at once.
        if (video == null) {
            finish();
            return;
        }
        videoView.setVideoURI(Uri.parse(video));
        videoView.start();
    }
}
