// A stand-in for LibVLC's IVLCVout (org.videolan.android:libvlc-all, 3.0/3.1 package), for runs here: the video output.
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Declares only part of LibVLC's video-output interface; for example, the SurfaceView overloads
 * are absent.
 */
public interface IVLCVout {
    void setVideoView(TextureView videoTextureView);

    void setVideoSurface(SurfaceTexture videoSurfaceTexture);

    void setWindowSize(int width, int height);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    boolean areViewsAttached();

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                              int sarNum, int sarDen);
    }
}
