package operators;

/** Internal base class for operators with a single upstream source. */
abstract class AbstractSourceOperator<T, U> extends io.reactivex.Observable<U> {

    /**
     * Fixed at construction. MapObservable hands its subscriber to this source's subscribe().
     */
    protected final io.reactivex.ObservableSource<T> source;

    AbstractSourceOperator(io.reactivex.ObservableSource<T> source) {
        this.source = source;
    }
}
