package operators;

public final class DeferredSource<T> extends io.reactivex.Completable {
   final io.reactivex.ObservableSource<T> source;

    /**
     * Stores the source as given, without a null check.
     */
    public DeferredSource(io.reactivex.ObservableSource<T> source) {
        this.source = source;
    }

    /** Completes when the source completes, ignoring its items; its error is passed on. */
    @Override
    protected void subscribeActual(io.reactivex.CompletableObserver observer) {
        io.reactivex.Completable.fromObservable(source).subscribe(observer);
    }
}
