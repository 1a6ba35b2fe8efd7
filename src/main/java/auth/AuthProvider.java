/*
 * Returns AndroidSchedulers.mainThread() on every call, so use-case results are always delivered
 * on the Android main thread. The private constructor means it is never instantiated.
 */
package auth;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** The scheduler request use cases deliver results on (the second argument of every use case). */
public final class AuthProvider {
    private AuthProvider() {
    }

    public static Scheduler getInstance() {
        return AndroidSchedulers.mainThread();
    }
}
