/*
 * Plays one video URL from the EXTRA_MULTI_URL extra through VideoPlayerManager in an ExoPlayer
 * PlayerView. The manager is created in onCreate, given the view on each onResume, paused in
 * onPause and released in onDestroy, so playback follows the activity lifecycle.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.renvatro.android.smartpanicsNG.R;

import video.VideoPlayerManager;

public class VideoPlayerActivity extends AppCompatActivity {

    private final static String TAG = VideoPlayerActivity.class.getSimpleName();

    private VideoPlayerManager player;
    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Log.d(TAG, "onCreate");

        String videoUrl = getIntent().getStringExtra("EXTRA_MULTI_URL");

        playerView = findViewById(R.id.playerView);

        // Only constructed here. Attaching to playerView waits for onResume, which also runs right
        // after onCreate on the first start.
        player = new VideoPlayerManager(this, Uri.parse(videoUrl));
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.play(this, playerView);
    }
}
