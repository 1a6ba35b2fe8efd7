/*
 * Wraps a view that must itself be a RelativeLayout, with no child lookups; ScrollDetailBinding
 * and TextCardBinding use it for the child found under their include ID, and rootView and
 * container hold the same object.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

public final class SingleRelativeBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout container;

    private SingleRelativeBinding(RelativeLayout rootView, RelativeLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    public static SingleRelativeBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        RelativeLayout container = (RelativeLayout) rootView;
        return new SingleRelativeBinding((RelativeLayout) rootView, container);
    }

}
