// A stand-in for CameraX's Quality (androidx.camera:camera-video), for runs here.
package androidx.camera.video;

public final class Quality {
    public static final Quality HD = new Quality();

    private Quality() {
    }
}
