/*
 * Shows a live preview from a legacy android.hardware.Camera on this view's surface. The surface
 * callbacks drive the preview: surfaceCreated attaches the camera held at that moment and starts
 * the preview, and surfaceChanged restarts it through restartPreview. restartPreview can also be
 * called directly to switch to a different Camera, which then becomes the one the callbacks use.
 * surfaceDestroyed does nothing, so releasing the camera is left to whoever owns it.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        // Registering this view as its own callback is what starts the preview once the surface
        // exists.
        holder.addCallback(this);
        holder.setSizeFromLayout();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void restartPreview(Camera camera) {
        // Without a surface there is nothing to attach the camera to, so the restart is skipped
        // entirely.
        if (holder.getSurface() == null)
            // Preview surface does not exist
            return;
        // stop preview before making changes
        try {
            // Stopping can throw if the camera was not previewing yet, which is harmless here, so
            // the error is swallowed.
            this.camera.stopPreview();
        } catch (Exception e){
            // Ignore
        }
        // Set camera reference
        setCamera(camera);
        try {
            // The display is reattached before starting because the camera may have just been
            // replaced by setCamera.
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();
        } catch (Exception e) {
            Log.d("View", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // start camera preview
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("View", "error opening preview");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        // Any size or format change goes through a full stop and restart with the camera already
        // held.
        restartPreview(camera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
