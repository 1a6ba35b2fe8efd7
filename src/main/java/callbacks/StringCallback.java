/*
 * Generic two-way callback; failures carry the Throwable that caused them.
 */
package callbacks;

/**
 * Outcome of a server check: onSuccess with the answer, or onFailure with the error.
 */
public interface StringCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable e);
}
