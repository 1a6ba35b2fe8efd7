/*
 * Receives a dialog's outcome as an Object, such as a Boolean or Integer.
 */
package app.alarm.widgets;

public interface ResultCallback {
    void onResult(Object result);
}
