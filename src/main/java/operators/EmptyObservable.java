package operators;

/** Source that completes its observer at once without emitting anything. */
public final class EmptyObservable extends io.reactivex.Observable<Object> implements io.reactivex.internal.fuseable.ScalarCallable<Object> {
    /** The shared instance of the empty observable. */
    public static final io.reactivex.Observable<Object> INSTANCE = new EmptyObservable();

    private EmptyObservable() {
        // private construction only
    }

    @Override
    protected void subscribeActual(io.reactivex.Observer<? super Object> observer) {
        io.reactivex.internal.disposables.EmptyDisposable.complete(observer);
    }

    /**
     * Always returns null.
     */
    @Override
    public Object call() { return null; }
}
