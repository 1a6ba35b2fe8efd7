package operators;

/**
 * Passes each item from the source through the mapper before forwarding it.
 */
public final class MapObservable<T, U> extends AbstractSourceOperator<T, U> {

    final io.reactivex.functions.Function<? super T, ? extends U> mapper;

    public MapObservable(io.reactivex.ObservableSource<T> source, io.reactivex.functions.Function<? super T, ? extends U> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(io.reactivex.Observer<? super U> t) {
        // Each subscription wraps the given observer in its own MapSubscriber.
        source.subscribe(new MapSubscriber<>(t, mapper));
    }

    @SuppressWarnings("unchecked")
    static final class MapSubscriber<T, U> extends io.reactivex.internal.observers.BasicFuseableObserver<T, U> {

        final io.reactivex.functions.Function<? super T, ? extends U> mapper;

        MapSubscriber(io.reactivex.Observer<? super U> actual, io.reactivex.functions.Function<? super T, ? extends U> mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public void onNext(T item) {
            // Once done is set, later items are dropped.
            if (done) {
                return;
            }

            if (sourceMode != NONE) {
                // fused: the downstream pulls the mapped values through poll()
                downstream.onNext(null);
                return;
            }

            U v;

            // If the mapper throws or returns null, the error goes to fail(ex) and nothing is
            // forwarded.
            try {
                v = io.reactivex.internal.functions.ObjectHelper.requireNonNull(mapper.apply(item), "The mapper function returned a null value.");
            } catch (Throwable ex) {
                fail(ex);
                return;
            }

            downstream.onNext(v);
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }

        @Override
        public U poll() throws Exception {
            Object t = qd.poll();
            // A null from qd.poll() passes through unmapped. Otherwise the mapper runs here, and any
            // exception reaches the caller of poll().
            return t != null ? io.reactivex.internal.functions.ObjectHelper.requireNonNull(mapper.apply((T)t), "The mapper function returned a null value.") : null;
        }
    }
}
