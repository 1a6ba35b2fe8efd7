/*
 * Every execute call builds a new observable and adds its subscription to one shared
 * CompositeDisposable, so a single dispose cancels all of them together. RxJava disposes anything
 * added to a CompositeDisposable after it has been disposed, so an instance cannot run requests
 * again after dispose.
 */
package base;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * A request use case: buildRequest makes the call, execute runs it on the executor thread and
 * hands the results to the observer on the UI thread, and dispose cancels the calls still running.
 */
public abstract class BaseRequest<T> {
    private final Scheduler executorThread;
    private final Scheduler uiThread;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected BaseRequest(Scheduler executorThread, Scheduler uiThread) {
        this.executorThread = executorThread;
        this.uiThread = uiThread;
    }

    protected abstract Observable<T> buildRequest();

    public void execute(DisposableObserver<T> observer) {
        disposables.add(buildRequest()
                .subscribeOn(executorThread)
                .observeOn(uiThread)
                .subscribeWith(observer));
    }

    public void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
