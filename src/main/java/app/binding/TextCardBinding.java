/*
 * Binds a RelativeLayout root holding an icon, two cards, five labels, a LinearLayout row and an
 * included RelativeLayout child. inflate builds the tree from a layout resource and ends in bind,
 * which finds each required child by resource ID in a fixed order and throws a
 * NullPointerException naming the first ID that returns null. The included child is wrapped by
 * SingleRelativeBinding.bind, and container is the root itself rather than a child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import views.ChildViewFinder;

public final class TextCardBinding {
    private final RelativeLayout rootView;

    public final CardView cardOne;

    public final CardView cardTwo;

    public final RelativeLayout container;

    public final ImageView icon;

    /**
     * Built by SingleRelativeBinding.bind around the child found under ID 2131363452; its
     * container is that child, not this root.
     */
    public final SingleRelativeBinding includedBar;

    public final LinearLayout linearRow;

    public final TextView label1;

    public final TextView label2;

    public final TextView label3;

    public final TextView label4;

    public final TextView label5;

    /**
     * Argument order differs from field order and several parameters share a type, such as the
     * five TextViews, so a swap in bind's call would compile and silently mix up labels.
     */
    private TextCardBinding(RelativeLayout rootView, ImageView icon, CardView cardOne,
            CardView cardTwo, TextView label1, TextView label2, TextView label3, TextView label4,
            LinearLayout linearRow, TextView label5, RelativeLayout container,
            SingleRelativeBinding includedBar) {
        this.rootView = rootView;
        this.icon = icon;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.linearRow = linearRow;
        this.label5 = label5;
        this.container = container;
        this.includedBar = includedBar;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * Only this three-argument overload exists; parent must be non-null whenever attachToParent is
     * true, because addView is called on it.
     */
    public static TextCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as the inflated root itself; with true, inflate
        // would return parent instead and bind would search the wrong tree.
        View root = inflater.inflate(2131558492, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TextCardBinding bind(View rootView) {
        // id always holds the ID of the lookup in progress, and a failed check falls out of the
        // nested ifs to the throw, which reports that ID. For example, if icon and cardOne are
        // found but cardTwo is null, the message names the resource of 2131362201.
        int id = 2131361933;
        ImageView icon = (ImageView) ChildViewFinder.findChildView(rootView, 2131361933);
        if (icon != null) {
            id = 2131362041;
            CardView cardOne = (CardView) ChildViewFinder.findChildView(rootView, 2131362041);
            if (cardOne != null) {
                id = 2131362201;
                CardView cardTwo = (CardView) ChildViewFinder.findChildView(rootView, 2131362201);
                if (cardTwo != null) {
                    id = 2131362557;
                    TextView label1 = (TextView) ChildViewFinder.findChildView(rootView, 2131362557);
                    if (label1 != null) {
                        id = 2131362560;
                        TextView label2 = (TextView) ChildViewFinder.findChildView(rootView, 2131362560);
                        if (label2 != null) {
                            id = 2131362566;
                            TextView label3 = (TextView) ChildViewFinder.findChildView(rootView, 2131362566);
                            if (label3 != null) {
                                id = 2131362572;
                                TextView label4 = (TextView) ChildViewFinder.findChildView(rootView, 2131362572);
                                if (label4 != null) {
                                    id = 2131362708;
                                    LinearLayout linearRow = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362708);
                                    if (linearRow != null) {
                                        id = 2131363385;
                                        TextView label5 = (TextView) ChildViewFinder.findChildView(rootView, 2131363385);
                                        if (label5 != null) {
                                            // The root cast happens only once every earlier child
                                            // was found; a root that is not a RelativeLayout
                                            // throws ClassCastException here.
                                            RelativeLayout container = (RelativeLayout) rootView;
                                            id = 2131363452;
                                            View includedBar = ChildViewFinder.findChildView(rootView, 2131363452);
                                            if (includedBar != null) {
                                                SingleRelativeBinding binding_includedBar = SingleRelativeBinding.bind(includedBar);
                                                return new TextCardBinding((RelativeLayout) rootView, icon, cardOne, cardTwo, label1, label2, label3, label4, linearRow, label5, container, binding_includedBar);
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
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
