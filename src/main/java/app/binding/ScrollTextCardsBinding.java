/*
 * Binds a ScrollView root holding three cards, two images, a LinearLayoutCompat and eleven text
 * labels, from a freshly inflated layout or from an existing view tree. Both inflate overloads end
 * in bind, which looks up each required child by resource ID in a fixed order and throws a
 * NullPointerException naming the first one that comes back null. Unlike the RelativeLayout-rooted
 * bindings here, it keeps no container field and includes no nested binding; the root is reached
 * only through getRootView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import views.ChildViewFinder;

public final class ScrollTextCardsBinding {
    /**
     * Holds the view given to bind, cast to ScrollView; it is the root itself, not a child lookup.
     */
    private final ScrollView rootView;

    public final CardView cardOne;

    public final CardView cardThree;

    public final CardView cardTwo;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    /**
     * The androidx LinearLayoutCompat type, not android.widget.LinearLayout; a plain LinearLayout
     * under this ID fails the cast in bind.
     */
    public final LinearLayoutCompat linearCompat;

    public final TextView label1;

    public final TextView label2;

    public final TextView label3;

    public final TextView label4;

    public final TextView label5;

    public final TextView label6;

    public final TextView label7;

    public final TextView label8;

    public final TextView label9;

    public final TextView label10;

    public final TextView label11;

    /**
     * Eleven TextView parameters sit in a row after linearCompat, so bind's call must pass label1
     * through label11 in this order; the compiler won't catch a swap.
     */
    private ScrollTextCardsBinding(ScrollView rootView, CardView cardOne, CardView cardTwo,
            CardView cardThree, ImageView imageOne, ImageView imageTwo,
            LinearLayoutCompat linearCompat, TextView label1, TextView label2, TextView label3,
            TextView label4, TextView label5, TextView label6, TextView label7, TextView label8,
            TextView label9, TextView label10, TextView label11) {
        this.rootView = rootView;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.linearCompat = linearCompat;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.label7 = label7;
        this.label8 = label8;
        this.label9 = label9;
        this.label10 = label10;
        this.label11 = label11;
    }

    public ScrollView getRootView() {
        return rootView;
    }

    /**
     * Passes a null parent and no attachment, leaving the new ScrollView without parent layout
     * params.
     */
    public static ScrollTextCardsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScrollTextCardsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // false keeps the inflated ScrollView as inflate's return value, which bind expects as its
        // root; passing true would make inflate return parent instead.
        View root = inflater.inflate(2131558498, parent, false);
        // Attaching is done by hand here; a null parent with attachToParent true throws
        // NullPointerException from addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScrollTextCardsBinding bind(View rootView) {
        // id records the ID of the current lookup, so the throw at the end reports the first child
        // that was missing: if the three cards and imageOne are found but imageTwo is null, id is
        // 2131362492 when the nested ifs are left.
        int id = 2131361948;
        // Every lookup result is cast to its field's type, so a child of the wrong type under a
        // correct ID throws ClassCastException rather than the missing-view message.
        CardView cardOne = (CardView) ChildViewFinder.findChildView(rootView, 2131361948);
        if (cardOne != null) {
            id = 2131361953;
            CardView cardTwo = (CardView) ChildViewFinder.findChildView(rootView, 2131361953);
            if (cardTwo != null) {
                id = 2131362169;
                CardView cardThree = (CardView) ChildViewFinder.findChildView(rootView, 2131362169);
                if (cardThree != null) {
                    id = 2131362459;
                    ImageView imageOne = (ImageView) ChildViewFinder.findChildView(rootView, 2131362459);
                    if (imageOne != null) {
                        id = 2131362492;
                        ImageView imageTwo = (ImageView) ChildViewFinder.findChildView(rootView, 2131362492);
                        if (imageTwo != null) {
                            id = 2131362646;
                            LinearLayoutCompat linearCompat = (LinearLayoutCompat) ChildViewFinder.findChildView(rootView, 2131362646);
                            if (linearCompat != null) {
                                id = 2131363321;
                                // The eleven label lookups repeat the same step: update id, find,
                                // check for null, then go one level deeper.
                                TextView label1 = (TextView) ChildViewFinder.findChildView(rootView, 2131363321);
                                if (label1 != null) {
                                    id = 2131363323;
                                    TextView label2 = (TextView) ChildViewFinder.findChildView(rootView, 2131363323);
                                    if (label2 != null) {
                                        id = 2131363340;
                                        TextView label3 = (TextView) ChildViewFinder.findChildView(rootView, 2131363340);
                                        if (label3 != null) {
                                            id = 2131363352;
                                            TextView label4 = (TextView) ChildViewFinder.findChildView(rootView, 2131363352);
                                            if (label4 != null) {
                                                id = 2131363353;
                                                TextView label5 = (TextView) ChildViewFinder.findChildView(rootView, 2131363353);
                                                if (label5 != null) {
                                                    id = 2131363354;
                                                    TextView label6 = (TextView) ChildViewFinder.findChildView(rootView, 2131363354);
                                                    if (label6 != null) {
                                                        id = 2131363365;
                                                        TextView label7 = (TextView) ChildViewFinder.findChildView(rootView, 2131363365);
                                                        if (label7 != null) {
                                                            id = 2131363366;
                                                            TextView label8 = (TextView) ChildViewFinder.findChildView(rootView, 2131363366);
                                                            if (label8 != null) {
                                                                id = 2131363367;
                                                                TextView label9 = (TextView) ChildViewFinder.findChildView(rootView, 2131363367);
                                                                if (label9 != null) {
                                                                    id = 2131363377;
                                                                    TextView label10 = (TextView) ChildViewFinder.findChildView(rootView, 2131363377);
                                                                    if (label10 != null) {
                                                                        id = 2131363384;
                                                                        TextView label11 = (TextView) ChildViewFinder.findChildView(rootView, 2131363384);
                                                                        if (label11 != null) {
                                                                            // The ScrollView cast of the root happens only here,
                                                                            // after all 17 children are found, so a wrong root
                                                                            // type is reported after, not before, any missing
                                                                            // child.
                                                                            return new ScrollTextCardsBinding((ScrollView) rootView, cardOne, cardTwo, cardThree, imageOne, imageTwo, linearCompat, label1, label2, label3, label4, label5, label6, label7, label8, label9, label10, label11);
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
        // Reached through any failed null check; getResourceName gives the ID's full resource
        // name, and throws Resources.NotFoundException itself if the ID is not defined in the
        // root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
