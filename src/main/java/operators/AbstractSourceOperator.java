package operators;

/** Internal base class for operators with a single upstream source. */
abstract class AbstractSourceOperator<T, U> extends J8.e_2<U> {

    /**
     * Fixed at construction. MapObservable hands its subscriber to this source's a().
     */
    protected final J8.f_2<T> source;

    AbstractSourceOperator(J8.f_2<T> source) {
        this.source = source;
    }
}
