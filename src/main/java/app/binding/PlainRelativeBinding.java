/*
 * Wraps a view that must itself be a RelativeLayout, with no child lookups; bind rejects null with
 * a NullPointerException whose message is "rootView", and any other view type fails the cast with
 * ClassCastException.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

public final class PlainRelativeBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout container;

    private PlainRelativeBinding(RelativeLayout rootView, RelativeLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    public static PlainRelativeBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        RelativeLayout container = (RelativeLayout) rootView;
        return new PlainRelativeBinding((RelativeLayout) rootView, container);
    }

}
