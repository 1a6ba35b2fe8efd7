/*
 * Two outcomes of a log collection: a result object, or completion with none.
 */
package callbacks;

/**
 * Result of collecting the app's log: onResult gets the collected entries, onDone is called when
 * the collection ends without a result.
 */
public interface LogCallback {

    void onResult(Object result);

    void onDone();
}
