/*
 * Untyped result callback: implementers cast the result, and errors carry no detail.
 */
package callbacks;

/**
 * Result of a request to the panic-button server: onResult gets the response body (a String),
 * onError is called when the request failed.
 */
public interface RequestCallback {

    void onResult(Object result);

    void onError();
}
