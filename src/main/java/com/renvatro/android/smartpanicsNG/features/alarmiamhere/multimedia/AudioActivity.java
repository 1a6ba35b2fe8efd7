/*
 * Streams one audio URL, taken from the EXTRA_MULTI_URL extra, through a single MediaPlayer
 * controlled by one button. onCreate builds the player and its listeners, then wires the button.
 * The first tap sets the data source and starts asynchronous preparation, and onPrepared then
 * seeks and starts playback. Later taps pause or resume from resumePosition, which a pause stores
 * and completion resets to 0, while the prepared flag decides whether a tap prepares or just
 * resumes.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.renvatro.android.smartpanicsNG.R;

import java.io.IOException;

public class AudioActivity extends AppCompatActivity {

    private final static String TAG = AudioActivity.class.getSimpleName();

    String mediaUrl;
    /**
     * Milliseconds to seek to before the next start. For example, pausing at 12500 and tapping
     * again resumes at 12500, and reaching the end sets it back to 0 so the next tap restarts from
     * the beginning.
     */
    int resumePosition = 0;
    /**
     * Set once onPrepared has run; after that, taps only seek and start, without setting the data
     * source again.
     */
    boolean prepared = false;

    /** True while prepareAsync is running, so further taps do not set the data source again. */
    boolean preparing = false;

    MediaPlayer mediaPlayer;

    ImageButton playButton;

    RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        Log.d(TAG, "onCreate");

        mediaUrl = getIntent().getStringExtra("EXTRA_MULTI_URL");

        // The listeners use playButton and progressLayout, which are assigned below; they fire
        // only after a tap starts preparation, when both are already set.
        initMediaPlayer();

        playButton = findViewById(R.id.playButton);

        progressLayout = findViewById(R.id.progressLayout);

        progressLayout.setVisibility(View.GONE);

        setupPlayButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    private void initMediaPlayer() {

        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.ic_icon_round_play);
                resumePosition = 0;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressLayout.setVisibility(View.GONE);
                // On the first play this is 0; otherwise it is a position stored by an earlier
                // pause.
                mp.seekTo(resumePosition);
                mp.start();
                playButton.setImageResource(R.drawable.ic_icon_round_pause);
                prepared = true;
            }
        });
    }

    private void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying is false both before preparation and while paused, so the prepared and
                // preparing flags tell these two cases apart.
                if (!mediaPlayer.isPlaying()) {

                    if (prepared) {
                        playButton.setImageResource(R.drawable.ic_icon_round_pause);
                        mediaPlayer.seekTo(resumePosition);
                        mediaPlayer.start();
                    } else if (!preparing) {
                        progressLayout.setVisibility(View.VISIBLE);

                        try {
                            mediaPlayer.setDataSource(mediaUrl);
                        } catch (IOException e) {
                            // The spinner is hidden and preparing stays false, so the next tap
                            // tries to set the data source again.
                            e.printStackTrace();
                            progressLayout.setVisibility(View.GONE);
                            return;
                        }

                        preparing = true;
                        // Returns at once; playback starts in onPrepared, which also hides the
                        // spinner shown above.
                        mediaPlayer.prepareAsync();
                    }
                } else {
                    mediaPlayer.pause();
                    // Read after pausing, so the stored position matches where the audio stopped.
                    resumePosition = mediaPlayer.getCurrentPosition();
                    playButton.setImageResource(R.drawable.ic_icon_round_play);
                }
            }
        });
    }
}
