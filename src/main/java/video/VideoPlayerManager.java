/*
 * Wraps one ExoPlayer for a fixed URI behind play, pause and release. The nullable player field is
 * the only state, and it tells whether a player currently exists.
 */
package video;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays one video URL with ExoPlayer: the player is made on the first play, shown in the given
 * PlayerView and kept (with its position) across pause and play until release.
 */
public class VideoPlayerManager {
    private final Uri uri;
    private ExoPlayer player;

    public VideoPlayerManager(Context context, Uri uri) {
        this.uri = uri;
    }

    public void play(Context context, PlayerView playerView) {
        // The player is built and prepared only once. Later calls reuse it, so playback resumes
        // where pause left it.
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
            player.setMediaItem(MediaItem.fromUri(uri));
            player.prepare();
        }
        // The view is bound on every call, so a newly created PlayerView gets the existing player.
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field lets a later play build a fresh player, and it makes pause and a
            // second release do nothing.
            player = null;
        }
    }
}
