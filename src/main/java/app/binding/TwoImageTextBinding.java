/*
 * Binds a ConstraintLayout root to its two ImageView children and one TextView child, either from
 * an existing view through bind or from a fresh layout through inflate, which always ends in bind.
 * The first missing child, in lookup order, is reported by resource name in a
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import views.ChildViewFinder;

/**
 * Holds the three required children of a layout with a ConstraintLayout root. The root is kept,
 * and getRoot returns it.
 */
public final class TwoImageTextBinding {
    private final ConstraintLayout rootView;

    public final TextView caption;

    public final ImageView firstImage;

    public final ImageView secondImage;

    private TwoImageTextBinding(ConstraintLayout rootView, ImageView firstImage,
            ImageView secondImage, TextView caption) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.caption = caption;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static TwoImageTextBinding bind(View rootView) {
        // id is updated before each lookup, so a failed check leaves it naming that view; e.g.
        // with firstImage found but secondImage missing, the message names 2131362505.
        int id = 2131362496;
        ImageView firstImage = (ImageView) ChildViewFinder.findChildView(rootView, 2131362496);
        if (firstImage != null) {
            id = 2131362505;
            ImageView secondImage = (ImageView) ChildViewFinder.findChildView(rootView, 2131362505);
            if (secondImage != null) {
                id = 2131363359;
                TextView caption = (TextView) ChildViewFinder.findChildView(rootView, 2131363359);
                if (caption != null) {
                    return new TwoImageTextBinding((ConstraintLayout) rootView, firstImage, secondImage, caption);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TwoImageTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // false keeps the inflated root as the return value for bind; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(2131558737, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
