// A stand-in for CameraX's CameraSelector (androidx.camera:camera-core), for runs here.
package androidx.camera.core;

public final class CameraSelector {
    /**
     * Carries no lens filter here; CameraX's DEFAULT_BACK_CAMERA requires the back-facing lens.
     */
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
