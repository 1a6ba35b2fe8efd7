/*
 * Receives a step number on success (ModulesTask passes 1, SettingTask 2, GeofenceCallback 3) or a
 * bare failure signal.
 */
package app.tasks;

public interface TaskListener {
    void onSuccess(int step);
    void onFailure();
}
