package operators;

/** Source that completes its observer at once without emitting anything. */
public final class EmptyObservable extends J8.e_2<Object> implements R8.c_2<Object> {
    /** The shared instance of the empty observable. */
    public static final J8.e_2<Object> INSTANCE = new EmptyObservable();

    private EmptyObservable() {
        // private construction only
    }

    @Override
    protected void n(J8.g_2<? super Object> observer) {
        P8.c_2.k(observer);
    }

    /**
     * Always returns null.
     */
    @Override
    public Object call() { return null; }
}
