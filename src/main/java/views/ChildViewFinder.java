/*
 * Static helpers that delegate to ViewBindings.findChildViewById; findChildView is only an alias
 * for it. The result is returned as the view type the caller expects.
 */
package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Finds a binding's child views by id (what generated view bindings do). */
public final class ChildViewFinder {

    /**
     * The private constructor means the class has no instances.
     */
    private ChildViewFinder() {
    }

    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    public static <T extends View> T findChildView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }
}
