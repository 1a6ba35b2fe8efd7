package operators;

public final class DeferredSource<T> extends J8.b_2 {
   final J8.f_2<T> source;

    /**
     * Stores the source as given, without a null check.
     */
    public DeferredSource(J8.f_2<T> source) {
        this.source = source;
    }
}
