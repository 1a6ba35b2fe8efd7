package operators;

/**
 * Passes each item from the source through the mapper before forwarding it.
 */
public final class MapObservable<T, U> extends AbstractSourceOperator<T, U> {

    final O8.d_2<? super T, ? extends U> mapper;

    public MapObservable(J8.f_2<T> source, O8.d_2<? super T, ? extends U> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void n(J8.g_2<? super U> t) {
        // Each subscription wraps the given observer in its own MapSubscriber.
        source.a(new MapSubscriber<>(t, mapper));
    }

    @SuppressWarnings("unchecked")
    static final class MapSubscriber<T, U> extends S8.a_2<T, U> {

        final O8.d_2<? super T, ? extends U> mapper;

        MapSubscriber(J8.g_2<? super U> actual, O8.d_2<? super T, ? extends U> mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public void f(T item) {
            // Once h is set, later items are dropped.
            if (h) {
                return;
            }

            if (i != 0) {
                // fused: the downstream pulls the mapped values through e()
                e.f(null);
                return;
            }

            U v;

            // If the mapper throws or returns null, the error goes to k(ex) and nothing is
            // forwarded.
            try {
                v = Q8.b_2.c(mapper.apply(item), "The mapper function returned a null value.");
            } catch (Throwable ex) {
                k(ex);
                return;
            }

            e.f(v);
        }

        @Override
        public int h(int mode) {
            return l(mode);
        }

        @Override
        public U e() {
            Object t = g.e();
            // A null from g.e() passes through unmapped. Otherwise the mapper runs here, and any
            // exception reaches the caller of e().
            return t != null ? Q8.b_2.c(mapper.apply((T)t), "The mapper function returned a null value.") : null;
        }
    }
}
