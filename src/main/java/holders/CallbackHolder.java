package holders;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Keeps the callbacks of a screen's requests. clear disposes those that can be disposed (the Rx
 * observers), so their answers no longer reach the screen, and forgets them all.
 */
public class CallbackHolder {
    private final List<Object> callbacks = new ArrayList<>();

    public void add(Object callback) {
        callbacks.add(callback);
    }

    public void clear() {
        for (Object callback : callbacks) {
            if (callback instanceof Disposable) {
                ((Disposable) callback).dispose();
            }
        }
        callbacks.clear();
    }
}
