/*
 * Callback that a screen or a background task implements so that other code can ask it to redraw
 * its data.
 */
package permissions;

/**
 * Lets a screen or a task ask its owner to refresh what it shows, e.g. after a permission answer
 * (see BaseActivity.onRequestPermissionsResult) or when a background job is done.
 */
public interface AlarmCallbacks {

    void onRefresh();
}
