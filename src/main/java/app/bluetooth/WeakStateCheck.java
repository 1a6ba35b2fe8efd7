/*
 * Watches an Expirable without keeping it alive; it is stale once collected or once the object
 * reports expired.
 */
package app.bluetooth;

import java.lang.ref.WeakReference;

final class WeakStateCheck {
    final WeakReference<Expirable> reference;

    public WeakStateCheck(Expirable expirable) {
        this.reference = new WeakReference<>(expirable);
    }

    public final boolean isStale() {
        Expirable expirable = this.reference.get();
        return expirable == null || expirable.expired();
    }
}
