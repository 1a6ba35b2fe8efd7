/*
 * Callback contract for being told of an integer position whenever it changes.
 */
package app.camera;

public interface PositionListener {
    void onPositionChanged(int position);
}
