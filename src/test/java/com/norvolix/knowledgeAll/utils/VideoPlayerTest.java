/*
 * Starts VideoPlayer with a "video" extra and checks that its VideoView got that URI and was
 * started, and that a launch without the extra finishes at once.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Test
    public void playsTheVideoExtraAndClosesWithoutOne() {
        String url = "http://media.example/clip.mp4";
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("video", url)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(url, video.getVideoURIString());
        // START is the state the VideoView shadow reports after start() has been called.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        assertTrue(Robolectric.buildActivity(VideoPlayer.class).setup().get().isFinishing());
    }
}
