/*
 * Because onError is overridden to do nothing, a failed request ends silently unless a subclass
 * handles it.
 */
package base;

import io.reactivex.observers.DisposableObserver;

/**
 * An observer that ignores every event; subclasses override the events they handle.
 */
public class DefaultObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
