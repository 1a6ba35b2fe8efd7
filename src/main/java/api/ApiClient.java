/*
 * Returns RxJava's shared io() scheduler, the same instance on every call.
 */
package api;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The scheduler request use cases run their work on (the first argument of every use case). */
public final class ApiClient {
    private ApiClient() {
    }

    public static Scheduler getInstance() {
        return Schedulers.io();
    }
}
