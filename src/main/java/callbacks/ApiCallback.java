/*
 * Sends every item the observable emits to onSuccess; onNext is final, so subclasses cannot bypass
 * it.
 */
package callbacks;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer handed to a request use case's execute: onSuccess gets each result, then onError or
 * onComplete ends the call.
 */
public abstract class ApiCallback<T> extends DisposableObserver<T> {
    @Override
    public final void onNext(T result) {
        onSuccess(result);
    }

    public abstract void onSuccess(T result);
}
