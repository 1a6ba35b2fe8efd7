/*
 * Inflates a layout resource, or takes an existing view, and gathers typed references to six child
 * views under a RelativeLayout root. inflate builds the tree and delegates to bind, which checks
 * each child in a fixed order and throws on the first one absent. The root is stored twice: as the
 * private rootView returned by getRoot and as the public contentLayout field, both the same
 * object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import views.ChildViewFinder;

public final class CardItemBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView imageIcon;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final TextView textOne;
    @NonNull
    public final TextView textTwo;
    /**
     * Same object as rootView; it is not looked up by id, so it can never be the cause of a
     * missing-view error.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    private CardItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView titleText,
                            @NonNull ImageView imageIcon, @NonNull CardView cardView,
                            @NonNull LinearLayout linearLayout, @NonNull TextView textOne,
                            @NonNull TextView textTwo, @NonNull RelativeLayout contentLayout) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.imageIcon = imageIcon;
        this.cardView = cardView;
        this.linearLayout = linearLayout;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.contentLayout = contentLayout;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the inflated root itself; a non-null parent only
        // provides layout params at this step.
        View root = inflater.inflate(2131558575, parent, false);
        // Needs a non-null parent when true, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {
        // Tracks the id of the current lookup so the final throw can report it; for example, with
        // every view present except textTwo, id is 2131363384 at the throw.
        int id;
        id = 2131361808;
        TextView titleText = (TextView) ChildViewFinder.findChildView(rootView, id);
        if (titleText != null) {
            id = 2131361933;
            ImageView imageIcon = (ImageView) ChildViewFinder.findChildView(rootView, id);
            if (imageIcon != null) {
                id = 2131362201;
                CardView cardView = (CardView) ChildViewFinder.findChildView(rootView, id);
                if (cardView != null) {
                    id = 2131362708;
                    LinearLayout linearLayout = (LinearLayout) ChildViewFinder.findChildView(rootView, id);
                    if (linearLayout != null) {
                        id = 2131363156;
                        TextView textOne = (TextView) ChildViewFinder.findChildView(rootView, id);
                        if (textOne != null) {
                            id = 2131363384;
                            TextView textTwo = (TextView) ChildViewFinder.findChildView(rootView, id);
                            if (textTwo != null) {
                                // the root view itself is exposed as contentLayout
                                RelativeLayout contentLayout;
                                contentLayout = (RelativeLayout) rootView;
                                // A root that is not a RelativeLayout fails at the cast above with
                                // ClassCastException, and only after all six lookups have passed.
                                return new CardItemBinding((RelativeLayout) rootView, titleText, imageIcon, cardView, linearLayout, textOne, textTwo, contentLayout);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
