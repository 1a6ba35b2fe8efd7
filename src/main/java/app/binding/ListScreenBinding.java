/*
 * Inflates a layout resource, or takes an existing view, and makes thirteen child lookups under a
 * RelativeLayout root, keeping buttons, two ListViews, a SwipeRefreshLayout, a CardView and other
 * views as typed fields. The last child is not kept as a view but handed to ToolbarBinding.bind,
 * so the toolbar field holds a nested binding. inflate creates the tree and calls bind; bind
 * checks the children in a fixed order, returns a fully populated holder only when every step
 * succeeds, and otherwise throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import views.ChildViewFinder;

public final class ListScreenBinding {
    /**
     * Returned by getRoot; it is the view passed to bind, cast to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageButton imageButtonOne;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ImageButton imageButtonTwo;
    /**
     * Typed as AppCompatButton, so the view at its id must be an AppCompatButton or a subclass, or
     * the cast in bind throws ClassCastException.
     */
    @NonNull
    public final AppCompatButton button;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final RelativeLayout relativeLayout;
    /**
     * listViewOne and listViewTwo are distinct ListViews found by different ids; bind sets no
     * adapter on either.
     */
    @NonNull
    public final ListView listViewOne;
    @NonNull
    public final ListView listViewTwo;
    @NonNull
    public final LinearLayout linearLayoutOne;
    @NonNull
    public final LinearLayout linearLayoutTwo;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final TextView textView;
    /**
     * A nested binding rather than a view: it holds whatever ToolbarBinding.bind returns for the
     * view found at the last id in bind.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    private ListScreenBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton imageButtonOne,
                               @NonNull ImageView imageView, @NonNull ImageButton imageButtonTwo,
                               @NonNull AppCompatButton button, @NonNull CardView cardView,
                               @NonNull RelativeLayout relativeLayout, @NonNull ListView listViewOne,
                               @NonNull ListView listViewTwo, @NonNull LinearLayout linearLayoutOne,
                               @NonNull LinearLayout linearLayoutTwo, @NonNull SwipeRefreshLayout swipeRefresh,
                               @NonNull TextView textView, @NonNull ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.imageButtonOne = imageButtonOne;
        this.imageView = imageView;
        this.imageButtonTwo = imageButtonTwo;
        this.button = button;
        this.cardView = cardView;
        this.relativeLayout = relativeLayout;
        this.listViewOne = listViewOne;
        this.listViewTwo = listViewTwo;
        this.linearLayoutOne = linearLayoutOne;
        this.linearLayoutTwo = linearLayoutTwo;
        this.swipeRefresh = swipeRefresh;
        this.textView = textView;
        this.toolbar = toolbar;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the inflated root; a non-null parent is still
        // used for its layout params, and attaching is then done by hand.
        View root = inflater.inflate(2131558582, parent, false);
        // With attachToParent true, parent must be non-null, since addView is called on it
        // unguarded.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListScreenBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up; each failed null check drops through to the
        // single throw at the end, which reports this id. For example, if everything up to the
        // SwipeRefreshLayout is present but that view is absent, id is 2131363137 at the throw and
        // the TextView and toolbar lookups never run.
        int id;
        id = 2131361929;
        ImageButton imageButtonOne = (ImageButton) ChildViewFinder.findChildView(rootView, id);
        if (imageButtonOne != null) {
            id = 2131361943;
            ImageView imageView = (ImageView) ChildViewFinder.findChildView(rootView, id);
            if (imageView != null) {
                id = 2131361964;
                ImageButton imageButtonTwo = (ImageButton) ChildViewFinder.findChildView(rootView, id);
                if (imageButtonTwo != null) {
                    id = 2131362033;
                    AppCompatButton button = (AppCompatButton) ChildViewFinder.findChildView(rootView, id);
                    if (button != null) {
                        id = 2131362159;
                        CardView cardView = (CardView) ChildViewFinder.findChildView(rootView, id);
                        if (cardView != null) {
                            id = 2131362614;
                            RelativeLayout relativeLayout = (RelativeLayout) ChildViewFinder.findChildView(rootView, id);
                            if (relativeLayout != null) {
                                id = 2131362655;
                                ListView listViewOne = (ListView) ChildViewFinder.findChildView(rootView, id);
                                if (listViewOne != null) {
                                    id = 2131362664;
                                    ListView listViewTwo = (ListView) ChildViewFinder.findChildView(rootView, id);
                                    if (listViewTwo != null) {
                                        id = 2131362677;
                                        LinearLayout linearLayoutOne = (LinearLayout) ChildViewFinder.findChildView(rootView, id);
                                        if (linearLayoutOne != null) {
                                            id = 2131362708;
                                            LinearLayout linearLayoutTwo = (LinearLayout) ChildViewFinder.findChildView(rootView, id);
                                            if (linearLayoutTwo != null) {
                                                id = 2131363137;
                                                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ChildViewFinder.findChildView(rootView, id);
                                                if (swipeRefresh != null) {
                                                    id = 2131363314;
                                                    TextView textView = (TextView) ChildViewFinder.findChildView(rootView, id);
                                                    if (textView != null) {
                                                        id = 2131363495;
                                                        // Kept as View because it is only passed on to
                                                        // ToolbarBinding.bind; any view type at this id gets
                                                        // past this step.
                                                        View toolbarView = ChildViewFinder.findChildView(rootView, id);
                                                        if (toolbarView != null) {
                                                            // Runs only after all twelve other views are found;
                                                            // an exception thrown inside ToolbarBinding.bind
                                                            // propagates from this call rather than from the
                                                            // throw below.
                                                            ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);
                                                            // The root is cast to RelativeLayout last, after
                                                            // every child lookup has passed.
                                                            return new ListScreenBinding((RelativeLayout) rootView, imageButtonOne, imageView, imageButtonTwo, button, cardView, relativeLayout, listViewOne, listViewTwo, linearLayoutOne, linearLayoutTwo, swipeRefresh, textView, toolbar);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
