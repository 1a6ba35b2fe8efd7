// A stand-in for LibVLC's MediaPlayer (org.videolan.android:libvlc-all), for runs here. There is no decoder: play()
// opens a TCP connection to the stream's host and port (RTSP 554 by default). When the camera answers, playback is
// reported (Event.Playing, and a 640x360 video layout to the attached view); when it doesn't, Event.EncounteredError.
// Events arrive on the main thread, as LibVLC delivers them.
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MediaPlayer {
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private Media media;
    private EventListener eventListener;
    private String aspectRatio;
    private float scale;
    private boolean playing;
    /** Counts play/stop calls, so a connection started before a stop reports nothing. */
    private int session;

    /**
     * The LibVLC argument is ignored, so its options never reach this player, unlike LibVLC, where
     * the instance configures playback.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media media) {
        this.media = media;
    }

    public synchronized boolean hasMedia() {
        return media != null;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void play() {
        if (media == null || playing) return;
        final int current = ++session;
        final Uri uri = media.getUri();
        // Never sends Event.Opening, which LibVLC reports before Playing.
        Thread connect = new Thread(() -> {
            boolean reached = reach(uri);
            mainHandler.post(() -> {
                if (current != session) return;
                playing = reached;
                if (reached) {
                    vout.newLayout();
                    sendEvent(Event.Playing);
                } else {
                    sendEvent(Event.EncounteredError);
                }
            });
        }, "vlc-stand-in");
        connect.setDaemon(true);
        connect.start();
    }

    private static boolean reach(Uri uri) {
        if (uri == null || uri.getHost() == null) return false;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 3000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public void stop() {
        session++;
        if (playing) {
            playing = false;
            sendEvent(Event.Stopped);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Scale and aspect ratio are only stored; LibVLC applies them to the rendered video.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setAspectRatio(String aspect) {
        this.aspectRatio = aspect;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void release() {
        stop();
        eventListener = null;
    }

    private void sendEvent(int type) {
        EventListener listener = eventListener;
        if (listener != null) listener.onEvent(new Event(type));
    }

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final class Vout implements IVLCVout {
        private OnNewVideoLayoutListener layoutListener;

        /**
         * Empty here, as are setVideoSurface and setWindowSize; LibVLC renders into the given view
         * or surface and sizes its output to the window.
         */
        @Override
        public void setVideoView(TextureView videoTextureView) {
        }

        @Override
        public void setVideoSurface(SurfaceTexture videoSurfaceTexture) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            layoutListener = listener;
            if (playing) newLayout();
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }

        @Override
        public boolean areViewsAttached() {
            return layoutListener != null;
        }

        void newLayout() {
            if (layoutListener != null) {
                layoutListener.onNewVideoLayout(this, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
            }
        }
    }
}
