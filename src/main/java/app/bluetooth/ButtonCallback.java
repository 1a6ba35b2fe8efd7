/*
 * Receives start, progress, per-id state and update notifications, and answers whether it is still
 * active.
 */
package app.bluetooth;

public interface ButtonCallback {
    void onStart();

    void onProgress(int progress);

    boolean isActive();

    void onStateChanged(String id, boolean state);

    void onUpdate(String id, int first, boolean flag, int second);
}
