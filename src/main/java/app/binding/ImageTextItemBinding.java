/*
 * Inflates a layout resource, or takes an existing view, and holds typed references to one
 * ImageView and two TextViews beneath a RelativeLayout root. inflate delegates to bind, which
 * requires all three children and fails with the id of the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import views.ChildViewFinder;

public final class ImageTextItemBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageView imageIcon;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    private ImageTextItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageIcon,
                                 @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.imageIcon = imageIcon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A given parent only provides layout params here; addView below attaches when asked,
        // which requires parent to be non-null.
        View root = inflater.inflate(2131558569, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextItemBinding bind(@NonNull View rootView) {
        // Lookups run image, title, subtitle; id holds the current one, so with the title view
        // absent the message names 2131363180 and the subtitle is never searched.
        int id;
        id = 2131362523;
        ImageView imageIcon = (ImageView) ChildViewFinder.findChildView(rootView, id);
        if (imageIcon != null) {
            id = 2131363180;
            TextView titleText = (TextView) ChildViewFinder.findChildView(rootView, id);
            if (titleText != null) {
                id = 2131363241;
                TextView subtitleText = (TextView) ChildViewFinder.findChildView(rootView, id);
                if (subtitleText != null) {
                    // The root cast runs only after all three children have been found.
                    return new ImageTextItemBinding((RelativeLayout) rootView, imageIcon, titleText, subtitleText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
