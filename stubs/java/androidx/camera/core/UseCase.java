// A stand-in for CameraX's UseCase (androidx.camera:camera-core), for runs here.
package androidx.camera.core;

public abstract class UseCase {
}
