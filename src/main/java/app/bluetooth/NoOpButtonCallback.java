/*
 * A ButtonCallback that ignores every notification and always reports itself active, for use where
 * a callback is required but nothing should happen.
 */
package app.bluetooth;

public class NoOpButtonCallback implements ButtonCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onStateChanged(String id, boolean state) {
    }

    @Override
    public void onUpdate(String id, int first, boolean flag, int second) {
    }
}
