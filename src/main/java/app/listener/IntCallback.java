/*
 * Callback interface that receives a single int value through onValue.
 */
package app.listener;

public interface IntCallback {
    void onValue(int value);
}
