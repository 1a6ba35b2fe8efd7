package operators;

public final class DeferredSource<T> extends io.reactivex.Completable {
   final io.reactivex.ObservableSource<T> source;

    /**
     * Stores the source as given, without a null check.
     */
    public DeferredSource(io.reactivex.ObservableSource<T> source) {
        this.source = source;
    }
}
