/*
 * Binds a RelativeLayout root that holds four cards, three images, two edit fields, six linear
 * layouts, a guideline, a constraint layout, a divider, a scroll view, four labels and one
 * included RelativeLayout child. inflate builds the view tree from a layout resource and always
 * passes it to bind, and bind can also be called on a tree built elsewhere. bind looks up every
 * required child by resource ID in a fixed order and throws a NullPointerException naming the
 * first ID whose lookup returns null. rootView and footer end up as the same object, while
 * includedBar wraps its child through SingleRelativeBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import views.ChildViewFinder;

public final class ScrollDetailBinding {
    private final RelativeLayout rootView;

    public final CardView cardFour;

    public final CardView cardOne;

    public final CardView cardThree;

    public final CardView cardTwo;

    public final ConstraintLayout constraintLayout;

    /**
     * Declared as a plain View, so bind does no cast and any view type under its ID is accepted.
     */
    public final View divider;

    /**
     * Not a child: bind assigns the root itself here, so footer and getRootView return the same
     * RelativeLayout.
     */
    public final RelativeLayout footer;

    public final ImageView avatar;

    public final ImageView icon;

    public final ImageView image;

    public final AppCompatEditText inputEmail;

    public final AppCompatEditText inputName;

    /**
     * Built by SingleRelativeBinding.bind from the child found under ID 2131363452; its container
     * is that child, which must be a RelativeLayout, not this binding's root.
     */
    public final SingleRelativeBinding includedBar;

    public final Guideline guideline;

    public final LinearLayout linearA;

    public final LinearLayout linearB;

    public final LinearLayout linearC;

    public final LinearLayout linearD;

    public final LinearLayout linearE;

    public final LinearLayout linearFirst;

    public final TextView label1;

    public final TextView label2;

    public final TextView label3;

    public final TextView label4;

    /**
     * A child found by ID, not the root; this binding's root is a RelativeLayout.
     */
    public final ScrollView scrollView;

    /**
     * Parameters follow bind's lookup order rather than field order, and many share a type (four
     * CardViews, six LinearLayouts, four TextViews), so reordering arguments in bind's call would
     * still compile but put views in the wrong fields.
     */
    private ScrollDetailBinding(RelativeLayout rootView, ImageView image, CardView cardOne,
            CardView cardTwo, CardView cardThree, Guideline guideline,
            ConstraintLayout constraintLayout, CardView cardFour, LinearLayout linearFirst,
            View divider, AppCompatEditText inputName, AppCompatEditText inputEmail,
            ImageView avatar, LinearLayout linearA, LinearLayout linearB, LinearLayout linearC,
            LinearLayout linearD, LinearLayout linearE, ImageView icon, ScrollView scrollView,
            TextView label1, TextView label2, TextView label3, TextView label4,
            RelativeLayout footer, SingleRelativeBinding includedBar) {
        this.rootView = rootView;
        this.image = image;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.guideline = guideline;
        this.constraintLayout = constraintLayout;
        this.cardFour = cardFour;
        this.linearFirst = linearFirst;
        this.divider = divider;
        this.inputName = inputName;
        this.inputEmail = inputEmail;
        this.avatar = avatar;
        this.linearA = linearA;
        this.linearB = linearB;
        this.linearC = linearC;
        this.linearD = linearD;
        this.linearE = linearE;
        this.icon = icon;
        this.scrollView = scrollView;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.footer = footer;
        this.includedBar = includedBar;
    }

    /**
     * Returns the object bind received, the same one stored in footer.
     */
    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and is left
     * unattached.
     */
    public static ScrollDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScrollDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is never forwarded: passing false keeps inflate's return value as the
        // inflated root rather than parent, which bind needs, while a non-null parent still
        // supplies the root's layout params.
        View root = inflater.inflate(2131558490, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both paths end in bind, so a layout missing any required child fails here with the same
        // exception as a direct bind call.
        return bind(root);
    }

    public static ScrollDetailBinding bind(View rootView) {
        // id is set to the ID about to be looked up before every lookup, so when any check fails,
        // control drops out of all the nested ifs with id still naming that view. For example, if
        // image, cardOne and cardTwo are found but cardThree is null, id is 2131362041 at the
        // throw.
        int id = 2131361915;
        // Each lookup's result is cast to its field's type; a view of another type under that ID
        // throws ClassCastException instead of the missing-view exception.
        ImageView image = (ImageView) ChildViewFinder.findChildView(rootView, 2131361915);
        if (image != null) {
            id = 2131361982;
            CardView cardOne = (CardView) ChildViewFinder.findChildView(rootView, 2131361982);
            if (cardOne != null) {
                id = 2131362027;
                CardView cardTwo = (CardView) ChildViewFinder.findChildView(rootView, 2131362027);
                if (cardTwo != null) {
                    id = 2131362041;
                    CardView cardThree = (CardView) ChildViewFinder.findChildView(rootView, 2131362041);
                    if (cardThree != null) {
                        id = 2131362067;
                        Guideline guideline = (Guideline) ChildViewFinder.findChildView(rootView, 2131362067);
                        if (guideline != null) {
                            id = 2131362123;
                            ConstraintLayout constraintLayout = (ConstraintLayout) ChildViewFinder.findChildView(rootView, 2131362123);
                            if (constraintLayout != null) {
                                id = 2131362146;
                                CardView cardFour = (CardView) ChildViewFinder.findChildView(rootView, 2131362146);
                                if (cardFour != null) {
                                    id = 2131362386;
                                    LinearLayout linearFirst = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362386);
                                    if (linearFirst != null) {
                                        id = 2131362439;
                                        // No cast here, matching the plain View type of the
                                        // divider field.
                                        View divider = ChildViewFinder.findChildView(rootView, 2131362439);
                                        if (divider != null) {
                                            id = 2131362443;
                                            AppCompatEditText inputName = (AppCompatEditText) ChildViewFinder.findChildView(rootView, 2131362443);
                                            if (inputName != null) {
                                                id = 2131362447;
                                                AppCompatEditText inputEmail = (AppCompatEditText) ChildViewFinder.findChildView(rootView, 2131362447);
                                                if (inputEmail != null) {
                                                    id = 2131362489;
                                                    ImageView avatar = (ImageView) ChildViewFinder.findChildView(rootView, 2131362489);
                                                    if (avatar != null) {
                                                        id = 2131362772;
                                                        LinearLayout linearA = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362772);
                                                        if (linearA != null) {
                                                            id = 2131362712;
                                                            LinearLayout linearB = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362712);
                                                            if (linearB != null) {
                                                                id = 2131362775;
                                                                LinearLayout linearC = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362775);
                                                                if (linearC != null) {
                                                                    id = 2131362734;
                                                                    LinearLayout linearD = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362734);
                                                                    if (linearD != null) {
                                                                        id = 2131362749;
                                                                        LinearLayout linearE = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362749);
                                                                        if (linearE != null) {
                                                                            id = 2131362785;
                                                                            ImageView icon = (ImageView) ChildViewFinder.findChildView(rootView, 2131362785);
                                                                            if (icon != null) {
                                                                                id = 2131363134;
                                                                                // A ScrollView child of the root; the scroll view is
                                                                                // not what getRootView returns.
                                                                                ScrollView scrollView = (ScrollView) ChildViewFinder.findChildView(rootView, 2131363134);
                                                                                if (scrollView != null) {
                                                                                    id = 2131363304;
                                                                                    TextView label1 = (TextView) ChildViewFinder.findChildView(rootView, 2131363304);
                                                                                    if (label1 != null) {
                                                                                        id = 2131363310;
                                                                                        TextView label2 = (TextView) ChildViewFinder.findChildView(rootView, 2131363310);
                                                                                        if (label2 != null) {
                                                                                            id = 2131363363;
                                                                                            TextView label3 = (TextView) ChildViewFinder.findChildView(rootView, 2131363363);
                                                                                            if (label3 != null) {
                                                                                                id = 2131363403;
                                                                                                TextView label4 = (TextView) ChildViewFinder.findChildView(rootView, 2131363403);
                                                                                                if (label4 != null) {
                                                                                                    // This root cast is reached only after all 23
                                                                                                    // earlier lookups succeed, so a root that is not a
                                                                                                    // RelativeLayout throws ClassCastException here,
                                                                                                    // before the includedBar lookup.
                                                                                                    RelativeLayout footer = (RelativeLayout) rootView;
                                                                                                    id = 2131363452;
                                                                                                    // Found as a plain View and then handed on; the
                                                                                                    // included child's type is checked by the cast
                                                                                                    // inside SingleRelativeBinding.bind.
                                                                                                    View includedBar = ChildViewFinder.findChildView(rootView, 2131363452);
                                                                                                    if (includedBar != null) {
                                                                                                        // includedBar is non-null at this point, so of the
                                                                                                        // nested bind's checks only its RelativeLayout cast
                                                                                                        // can fail.
                                                                                                        SingleRelativeBinding binding_includedBar = SingleRelativeBinding.bind(includedBar);
                                                                                                        // The only return; every path that misses it falls
                                                                                                        // through to the throw below.
                                                                                                        return new ScrollDetailBinding((RelativeLayout) rootView, image, cardOne, cardTwo, cardThree, guideline, constraintLayout, cardFour, linearFirst, divider, inputName, inputEmail, avatar, linearA, linearB, linearC, linearD, linearE, icon, scrollView, label1, label2, label3, label4, footer, binding_includedBar);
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
        // getResourceName turns the numeric ID into its package:type/entry name; if the ID is
        // unknown to these resources, it throws Resources.NotFoundException, which replaces the
        // NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only when some lookup returned null; bind keeps no state, so a later call
        // repeats every lookup from the start.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
