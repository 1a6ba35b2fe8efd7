// A stand-in for CameraX's QualitySelector (androidx.camera:camera-video), for runs here.
package androidx.camera.video;

public final class QualitySelector {
    private QualitySelector() {
    }

    /**
     * Ignores the quality, unlike CameraX.
     */
    public static QualitySelector from(Quality quality) {
        return new QualitySelector();
    }
}
