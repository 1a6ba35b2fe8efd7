/*
 * Binds a RelativeLayout root holding a WebView, two cards, two images, three linear bars, a
 * guideline, a ConstraintLayout, a footer RelativeLayout and two text views. inflate creates the
 * tree from a layout resource and passes it to bind; bind finds each required child by resource ID
 * in a fixed order and throws a NullPointerException naming the first missing one. contentLayout
 * is not looked up: it is the root itself, so it and getRootView return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import views.ChildViewFinder;

public final class WebPageBinding {
    private final RelativeLayout rootView;

    public final CardView cardBottom;

    public final CardView cardTop;

    public final RelativeLayout contentLayout;

    public final ConstraintLayout container;

    public final LinearLayout centerBar;

    public final ImageView badge;

    /**
     * Looked up as a child by ID, so it is a different view from the root, unlike contentLayout.
     */
    public final RelativeLayout footer;

    public final ImageView image;

    public final LinearLayout leftBar;

    public final Guideline guideline;

    public final LinearLayout rightBar;

    public final TextView subtitleText;

    public final TextView titleText;

    public final WebView webView;

    /**
     * Parameters run in lookup order, with three LinearLayouts and two TextViews next to each
     * other; swapping same-typed arguments in bind's call would compile and bind the wrong views.
     */
    private WebPageBinding(RelativeLayout rootView, ImageView image, CardView cardTop,
            CardView cardBottom, Guideline guideline, ConstraintLayout container,
            LinearLayout leftBar, LinearLayout centerBar, LinearLayout rightBar, ImageView badge,
            RelativeLayout footer, TextView titleText, TextView subtitleText,
            RelativeLayout contentLayout, WebView webView) {
        this.rootView = rootView;
        this.image = image;
        this.cardTop = cardTop;
        this.cardBottom = cardBottom;
        this.guideline = guideline;
        this.container = container;
        this.leftBar = leftBar;
        this.centerBar = centerBar;
        this.rightBar = rightBar;
        this.badge = badge;
        this.footer = footer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.webView = webView;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * Inflates without a parent and leaves the root unattached.
     */
    public static WebPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // inflate is always told not to attach, so its return value is the inflated root that bind
        // needs; a non-null parent still supplies layout params, and addView below attaches when
        // asked.
        View root = inflater.inflate(2131558489, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebPageBinding bind(View rootView) {
        // id is advanced before each lookup and left alone on failure, so the throw names the
        // child whose check failed: with image, cardTop and cardBottom found but the guideline
        // missing, id is 2131362067 at the throw.
        int id = 2131361915;
        ImageView image = (ImageView) ChildViewFinder.findChildView(rootView, 2131361915);
        if (image != null) {
            id = 2131361974;
            CardView cardTop = (CardView) ChildViewFinder.findChildView(rootView, 2131361974);
            if (cardTop != null) {
                id = 2131361998;
                CardView cardBottom = (CardView) ChildViewFinder.findChildView(rootView, 2131361998);
                if (cardBottom != null) {
                    id = 2131362067;
                    Guideline guideline = (Guideline) ChildViewFinder.findChildView(rootView, 2131362067);
                    if (guideline != null) {
                        id = 2131362123;
                        // container here is a ConstraintLayout child found by ID; the root is held
                        // by contentLayout.
                        ConstraintLayout container = (ConstraintLayout) ChildViewFinder.findChildView(rootView, 2131362123);
                        if (container != null) {
                            id = 2131362746;
                            LinearLayout leftBar = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362746);
                            if (leftBar != null) {
                                id = 2131362749;
                                LinearLayout centerBar = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362749);
                                if (centerBar != null) {
                                    id = 2131362769;
                                    LinearLayout rightBar = (LinearLayout) ChildViewFinder.findChildView(rootView, 2131362769);
                                    if (rightBar != null) {
                                        id = 2131362785;
                                        ImageView badge = (ImageView) ChildViewFinder.findChildView(rootView, 2131362785);
                                        if (badge != null) {
                                            id = 2131362980;
                                            RelativeLayout footer = (RelativeLayout) ChildViewFinder.findChildView(rootView, 2131362980);
                                            if (footer != null) {
                                                id = 2131363304;
                                                TextView titleText = (TextView) ChildViewFinder.findChildView(rootView, 2131363304);
                                                if (titleText != null) {
                                                    id = 2131363310;
                                                    TextView subtitleText = (TextView) ChildViewFinder.findChildView(rootView, 2131363310);
                                                    if (subtitleText != null) {
                                                        // This root cast sits between the subtitleText and
                                                        // webView lookups, so a root that is not a
                                                        // RelativeLayout throws ClassCastException here even
                                                        // when the WebView is also missing.
                                                        RelativeLayout contentLayout = (RelativeLayout) rootView;
                                                        id = 2131363493;
                                                        WebView webView = (WebView) ChildViewFinder.findChildView(rootView, 2131363493);
                                                        if (webView != null) {
                                                            return new WebPageBinding((RelativeLayout) rootView, image, cardTop, cardBottom, guideline, container, leftBar, centerBar, rightBar, badge, footer, titleText, subtitleText, contentLayout, webView);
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
        // A failure can come from any of the 13 lookups; getResourceName itself throws
        // Resources.NotFoundException when the ID is not in the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
