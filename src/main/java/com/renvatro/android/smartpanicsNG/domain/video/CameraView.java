/*
 * Builds a cell that owns one LibVLC instance and one player, both created in startCam and
 * released in stopCam. Playback is tied to the TextureView's surface: it starts when the surface
 * becomes available, or at once if it already is when setCamera runs, and it stops when the
 * surface is destroyed. The guard in startCam keeps these two triggers from creating a second
 * player.
 */
package com.renvatro.android.smartpanicsNG.domain.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * One cell of a camera group: the camera's name over its live RTSP stream (LibVLC over TCP, 2 s of
 * network cache), which plays while the cell's surface exists.
 */
public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView texture;
    private final TextView label;
    /**
     * Null until setCamera runs; startCam does nothing while it is null.
     */
    private String url;
    private LibVLC libVlc;
    /**
     * Non-null exactly while a stream is running. libVlc is set and cleared together with it.
     */
    private MediaPlayer player;

    public CameraView(Context context) {
        super(context);
        texture = new TextureView(context);
        label = new TextView(context);
        addView(texture, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        texture.setSurfaceTextureListener(this);
    }

    /** Shows {@code camera}; a cell bound to another camera stops the previous stream first. */
    public void setCamera(VideoItem camera) {
        // Releases any stream of the previous camera before url changes, so the old player is
        // never left running unreferenced.
        stopCam();
        label.setText(camera.getName());
        url = camera.getUrl();
        // If the surface is not ready yet, onSurfaceTextureAvailable starts the stream later with
        // the url stored above.
        if (texture.isAvailable()) startCam();
    }

    public void startCam() {
        // Makes the call idempotent: setCamera and the surface callback can both call it, and only
        // the first one creates a player.
        if (url == null || player != null) return;
        ArrayList<String> options = new ArrayList<>();
        // LibVLC option that carries RTSP over TCP instead of UDP.
        options.add("--rtsp-tcp");
        libVlc = new LibVLC(getContext(), options);
        player = new MediaPlayer(libVlc);
        player.getVLCVout().setVideoView(texture);
        // Uses the view's current size; later changes arrive through onSurfaceTextureSizeChanged.
        player.getVLCVout().setWindowSize(texture.getWidth(), texture.getHeight());
        player.getVLCVout().attachViews(null);
        Media media = new Media(libVlc, Uri.parse(url));
        // Network cache in milliseconds, that is, 2 s of buffering before playback.
        media.addOption(":network-caching=2000");
        player.setMedia(media);
        // The player keeps the media it was given, so this reference is dropped right away.
        media.release();
        player.play();
    }

    public void stopCam() {
        if (player == null) return;
        // Tears down in the reverse order of startCam: stop, detach the video output, then release
        // the player before the LibVLC instance it was built from.
        player.stop();
        player.getVLCVout().detachViews();
        player.release();
        libVlc.release();
        player = null;
        libVlc = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startCam();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only resizes a running player; with no player, startCam reads the size itself later.
        if (player != null) player.getVLCVout().setWindowSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopCam();
        // Returning true lets the TextureView release the SurfaceTexture itself once the stream is
        // stopped.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
