/*
 * Wraps a RelativeLayout root that must contain an AppCompatButton child, found by resource ID in
 * bind, and fails with a NullPointerException naming that ID when the button is absent. rootView
 * and container are the same object, the root cast twice.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import views.ChildViewFinder;

public final class ButtonRowBinding {
    private final RelativeLayout rootView;

    public final AppCompatButton button;

    public final RelativeLayout container;

    private ButtonRowBinding(RelativeLayout rootView, AppCompatButton button,
            RelativeLayout container) {
        this.rootView = rootView;
        this.button = button;
        this.container = container;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    public static ButtonRowBinding bind(View rootView) {
        // This is the sole lookup; a child of another type under this ID throws ClassCastException
        // from the cast instead of the missing-view exception.
        AppCompatButton button = (AppCompatButton) ChildViewFinder.findChildView(rootView, 2131361987);
        if (button == null) {
            String missingId = rootView.getResources().getResourceName(2131361987);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        RelativeLayout container = (RelativeLayout) rootView;
        return new ButtonRowBinding((RelativeLayout) rootView, button, container);
    }

}
