/*
 * Inflates a layout resource, or takes an existing view, and gathers typed references to
 * thirty-five views beneath a RelativeLayout root: cards, text views, icons, linear and relative
 * layouts, a progress bar, seven AppCompat radio buttons with a RadioGroup, a RecyclerView and a
 * plain divider view. inflate builds the tree and calls bind, which looks up each child by id in a
 * fixed order and builds the holder only after every lookup succeeds; the first missing id ends
 * the chain with a NullPointerException naming it. The root is also exposed publicly as
 * relativeFour, so rootView and relativeFour refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import views.ChildViewFinder;

/**
 * Every field is final and set once by the private constructor, and new instances come only from
 * bind, directly or through inflate.
 */
public final class SettingsPanelBinding {
    /**
     * Set from relativeFour in bind, so this and the public relativeFour field hold the same
     * RelativeLayout; getRoot returns it.
     */
    @NonNull
    private final RelativeLayout rootView;
    /**
     * First view looked up in bind; if it is absent, no other lookup runs and the error names its
     * id.
     */
    @NonNull
    public final ImageView coverImage;
    /**
     * One of four CardView fields, each found by its own id and numbered in the order bind looks
     * them up.
     */
    @NonNull
    public final CardView cardOne;
    @NonNull
    public final CardView cardTwo;
    @NonNull
    public final CardView cardThree;
    /**
     * Found by id between cardThree and cardFour in bind; being final, it keeps pointing to the
     * same view for the binding's lifetime.
     */
    @NonNull
    public final TextView titleText;
    /**
     * Paired with titleText through adjacent lookups; both are required, so a layout without
     * either one makes bind throw.
     */
    @NonNull
    public final TextView subtitleText;
    /**
     * Looked up after the two text views, so an absent cardFour is reported only when all three
     * earlier cards and both text views exist.
     */
    @NonNull
    public final CardView cardFour;
    /**
     * Unlike relativeFour, this RelativeLayout comes from an id lookup rather than from the root
     * cast.
     */
    @NonNull
    public final RelativeLayout contentLayout;
    /**
     * Found right after contentLayout; the binding does not set its text.
     */
    @NonNull
    public final TextView headerText;
    /**
     * iconOne to iconSix are filled from six consecutive lookups in bind; all six must be present
     * for any binding to be returned.
     */
    @NonNull
    public final ImageView iconOne;
    @NonNull
    public final ImageView iconTwo;
    @NonNull
    public final ImageView iconThree;
    @NonNull
    public final ImageView iconFour;
    @NonNull
    public final ImageView iconFive;
    @NonNull
    public final ImageView iconSix;
    /**
     * Five LinearLayout fields filled in lookup order; since every field is final and only set
     * from non-null lookups, callers need no null checks on them.
     */
    @NonNull
    public final LinearLayout linearOne;
    @NonNull
    public final LinearLayout linearTwo;
    @NonNull
    public final LinearLayout linearThree;
    @NonNull
    public final LinearLayout linearFour;
    @NonNull
    public final LinearLayout linearFive;
    /**
     * The RelativeLayout fields are numbered two to four: relativeTwo and relativeThree come from
     * id lookups, relativeFour from the root itself.
     */
    @NonNull
    public final RelativeLayout relativeTwo;
    /**
     * Cast to ProgressBar in bind; a view of another type at this id fails there with
     * ClassCastException.
     */
    @NonNull
    public final ProgressBar progressBar;
    /**
     * Seven AppCompatRadioButton fields; bind casts each lookup to AppCompatRadioButton, so a
     * plain RadioButton at one of these ids throws ClassCastException.
     */
    @NonNull
    public final AppCompatRadioButton radioOne;
    @NonNull
    public final AppCompatRadioButton radioTwo;
    @NonNull
    public final AppCompatRadioButton radioThree;
    @NonNull
    public final AppCompatRadioButton radioFour;
    @NonNull
    public final AppCompatRadioButton radioFive;
    @NonNull
    public final AppCompatRadioButton radioSix;
    /**
     * Last radio button checked; once it is found, bind moves on to the RadioGroup.
     */
    @NonNull
    public final AppCompatRadioButton radioSeven;
    /**
     * Looked up separately, after all seven buttons; bind does not check that the buttons sit
     * inside this group.
     */
    @NonNull
    public final RadioGroup radioGroup;
    @NonNull
    public final RelativeLayout relativeThree;
    /**
     * No adapter or layout manager is set here; bind only finds and casts it.
     */
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * textOne and textTwo are the last text views checked before the root cast.
     */
    @NonNull
    public final TextView textOne;
    @NonNull
    public final TextView textTwo;
    /**
     * The root view itself, not a separate child; bind casts it once and passes it both as the
     * constructor's rootView and as this field.
     */
    @NonNull
    public final RelativeLayout relativeFour;
    /**
     * Kept as a plain View, so any view type at its id is accepted; it is the last lookup and the
     * only one after the root cast.
     */
    @NonNull
    public final View divider;

    private SettingsPanelBinding(@NonNull RelativeLayout rootView,
                                 @NonNull ImageView coverImage, @NonNull CardView cardOne,
                                 @NonNull CardView cardTwo, @NonNull CardView cardThree,
                                 @NonNull TextView titleText, @NonNull TextView subtitleText,
                                 @NonNull CardView cardFour, @NonNull RelativeLayout contentLayout,
                                 @NonNull TextView headerText, @NonNull ImageView iconOne,
                                 @NonNull ImageView iconTwo, @NonNull ImageView iconThree,
                                 @NonNull ImageView iconFour, @NonNull ImageView iconFive,
                                 @NonNull ImageView iconSix, @NonNull LinearLayout linearOne,
                                 @NonNull LinearLayout linearTwo, @NonNull LinearLayout linearThree,
                                 @NonNull LinearLayout linearFour, @NonNull LinearLayout linearFive,
                                 @NonNull RelativeLayout relativeTwo, @NonNull ProgressBar progressBar,
                                 @NonNull AppCompatRadioButton radioOne, @NonNull AppCompatRadioButton radioTwo,
                                 @NonNull AppCompatRadioButton radioThree, @NonNull AppCompatRadioButton radioFour,
                                 @NonNull AppCompatRadioButton radioFive, @NonNull AppCompatRadioButton radioSix,
                                 @NonNull AppCompatRadioButton radioSeven, @NonNull RadioGroup radioGroup,
                                 @NonNull RelativeLayout relativeThree, @NonNull RecyclerView recyclerView,
                                 @NonNull TextView textOne, @NonNull TextView textTwo,
                                 @NonNull RelativeLayout relativeFour, @NonNull View divider) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.cardFour = cardFour;
        this.contentLayout = contentLayout;
        this.headerText = headerText;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.iconFour = iconFour;
        this.iconFive = iconFive;
        this.iconSix = iconSix;
        this.linearOne = linearOne;
        this.linearTwo = linearTwo;
        this.linearThree = linearThree;
        this.linearFour = linearFour;
        this.linearFive = linearFive;
        this.relativeTwo = relativeTwo;
        this.progressBar = progressBar;
        this.radioOne = radioOne;
        this.radioTwo = radioTwo;
        this.radioThree = radioThree;
        this.radioFour = radioFour;
        this.radioFive = radioFive;
        this.radioSix = radioSix;
        this.radioSeven = radioSeven;
        this.radioGroup = radioGroup;
        this.relativeThree = relativeThree;
        this.recyclerView = recyclerView;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.relativeFour = relativeFour;
        this.divider = divider;
    }

    /**
     * Returns the same object as the public relativeFour field.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the inflated root itself; a non-null
        // parent only provides layout params.
        View root = inflater.inflate(2131558567, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // directly; with false, parent may be null and the view stays detached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsPanelBinding bind(@NonNull View rootView) {
        // id records the lookup in progress; every failed null check falls through the closing
        // braces to the single throw, which reports it. For example, with all views present
        // through radioFour but radioFive absent, id is 2131362971 at the throw, and no later
        // lookup, including the RecyclerView and divider, ever runs.
        int id;
        // Lookups run in a fixed order; when several views are absent, only the first in this
        // order is reported.
        id = 2131361933;
        // The result is cast before its null check; casting null does not throw, so an absent view
        // reaches the check, while a view of the wrong type throws ClassCastException at once.
        ImageView coverImage = (ImageView) ChildViewFinder.findChildView(rootView, id);
        if (coverImage != null) {
            id = 2131362147;
            CardView cardOne = (CardView) ChildViewFinder.findChildView(rootView, id);
            if (cardOne != null) {
                id = 2131362166;
                CardView cardTwo = (CardView) ChildViewFinder.findChildView(rootView, id);
                if (cardTwo != null) {
                    id = 2131362182;
                    CardView cardThree = (CardView) ChildViewFinder.findChildView(rootView, id);
                    if (cardThree != null) {
                        id = 2131362214;
                        TextView titleText = (TextView) ChildViewFinder.findChildView(rootView, id);
                        if (titleText != null) {
                            id = 2131362217;
                            TextView subtitleText = (TextView) ChildViewFinder.findChildView(rootView, id);
                            if (subtitleText != null) {
                                id = 2131362366;
                                CardView cardFour = (CardView) ChildViewFinder.findChildView(rootView, id);
                                if (cardFour != null) {
                                    id = 2131362367;
                                    // A separate child found by id; it is not the root, which is
                                    // only cast further down.
                                    RelativeLayout contentLayout = (RelativeLayout) ChildViewFinder.findChildView(rootView, id);
                                    if (contentLayout != null) {
                                        id = 2131362370;
                                        TextView headerText = (TextView) ChildViewFinder.findChildView(rootView, id);
                                        if (headerText != null) {
                                            id = 2131362429;
                                            ImageView iconOne = (ImageView) ChildViewFinder.findChildView(rootView, id);
                                            if (iconOne != null) {
                                                id = 2131362456;
                                                ImageView iconTwo = (ImageView) ChildViewFinder.findChildView(rootView, id);
                                                if (iconTwo != null) {
                                                    id = 2131362485;
                                                    ImageView iconThree = (ImageView) ChildViewFinder.findChildView(rootView, id);
                                                    if (iconThree != null) {
                                                        id = 2131362510;
                                                        ImageView iconFour = (ImageView) ChildViewFinder.findChildView(rootView, id);
                                                        if (iconFour != null) {
                                                            id = 2131362516;
                                                            ImageView iconFive = (ImageView) ChildViewFinder.findChildView(rootView, id);
                                                            if (iconFive != null) {
                                                                id = 2131362519;
                                                                ImageView iconSix = (ImageView) ChildViewFinder.findChildView(rootView, id);
                                                                if (iconSix != null) {
                                                                    // Fifteen views have been found by this point; the
                                                                    // five LinearLayout lookups that follow must all
                                                                    // succeed before the RelativeLayout and ProgressBar
                                                                    // checks run.
                                                                    id = 2131362562;
                                                                    LinearLayout linearOne = (LinearLayout) ChildViewFinder.findChildView(rootView, id);
                                                                    if (linearOne != null) {
                                                                        id = 2131362694;
                                                                        LinearLayout linearTwo = (LinearLayout) ChildViewFinder.findChildView(rootView, id);
                                                                        if (linearTwo != null) {
                                                                            id = 2131362702;
                                                                            LinearLayout linearThree = (LinearLayout) ChildViewFinder.findChildView(rootView, id);
                                                                            if (linearThree != null) {
                                                                                id = 2131362717;
                                                                                LinearLayout linearFour = (LinearLayout) ChildViewFinder.findChildView(rootView, id);
                                                                                if (linearFour != null) {
                                                                                    id = 2131362755;
                                                                                    LinearLayout linearFive = (LinearLayout) ChildViewFinder.findChildView(rootView, id);
                                                                                    if (linearFive != null) {
                                                                                        id = 2131362782;
                                                                                        RelativeLayout relativeTwo = (RelativeLayout) ChildViewFinder.findChildView(rootView, id);
                                                                                        if (relativeTwo != null) {
                                                                                            id = 2131362917;
                                                                                            ProgressBar progressBar = (ProgressBar) ChildViewFinder.findChildView(rootView, id);
                                                                                            if (progressBar != null) {
                                                                                                id = 2131362959;
                                                                                                // Twenty-two views are found by here; the next seven
                                                                                                // lookups cast to AppCompatRadioButton and, like the
                                                                                                // others, stop at the first null.
                                                                                                AppCompatRadioButton radioOne = (AppCompatRadioButton) ChildViewFinder.findChildView(rootView, id);
                                                                                                if (radioOne != null) {
                                                                                                    id = 2131362968;
                                                                                                    AppCompatRadioButton radioTwo = (AppCompatRadioButton) ChildViewFinder.findChildView(rootView, id);
                                                                                                    if (radioTwo != null) {
                                                                                                        id = 2131362969;
                                                                                                        AppCompatRadioButton radioThree = (AppCompatRadioButton) ChildViewFinder.findChildView(rootView, id);
                                                                                                        if (radioThree != null) {
                                                                                                            id = 2131362970;
                                                                                                            AppCompatRadioButton radioFour = (AppCompatRadioButton) ChildViewFinder.findChildView(rootView, id);
                                                                                                            if (radioFour != null) {
                                                                                                                id = 2131362971;
                                                                                                                AppCompatRadioButton radioFive = (AppCompatRadioButton) ChildViewFinder.findChildView(rootView, id);
                                                                                                                if (radioFive != null) {
                                                                                                                    id = 2131362972;
                                                                                                                    AppCompatRadioButton radioSix = (AppCompatRadioButton) ChildViewFinder.findChildView(rootView, id);
                                                                                                                    if (radioSix != null) {
                                                                                                                        id = 2131362973;
                                                                                                                        AppCompatRadioButton radioSeven = (AppCompatRadioButton) ChildViewFinder.findChildView(rootView, id);
                                                                                                                        if (radioSeven != null) {
                                                                                                                            id = 2131362987;
                                                                                                                            RadioGroup radioGroup = (RadioGroup) ChildViewFinder.findChildView(rootView, id);
                                                                                                                            if (radioGroup != null) {
                                                                                                                                id = 2131362994;
                                                                                                                                RelativeLayout relativeThree = (RelativeLayout) ChildViewFinder.findChildView(rootView, id);
                                                                                                                                if (relativeThree != null) {
                                                                                                                                    id = 2131363011;
                                                                                                                                    RecyclerView recyclerView = (RecyclerView) ChildViewFinder.findChildView(rootView, id);
                                                                                                                                    if (recyclerView != null) {
                                                                                                                                        // Thirty-two lookups have succeeded when execution
                                                                                                                                        // reaches this line; only textOne, textTwo and
                                                                                                                                        // divider remain, with the root cast between textTwo
                                                                                                                                        // and divider.
                                                                                                                                        id = 2131363361;
                                                                                                                                        TextView textOne = (TextView) ChildViewFinder.findChildView(rootView, id);
                                                                                                                                        if (textOne != null) {
                                                                                                                                            id = 2131363384;
                                                                                                                                            TextView textTwo = (TextView) ChildViewFinder.findChildView(rootView, id);
                                                                                                                                            if (textTwo != null) {
                                                                                                                                                // the root view itself is exposed as relativeFour
                                                                                                                                                RelativeLayout relativeFour = (RelativeLayout) rootView;
                                                                                                                                                // The root cast above runs before the divider
                                                                                                                                                // lookup, so a root that is not a RelativeLayout
                                                                                                                                                // fails with ClassCastException even when the
                                                                                                                                                // divider is present, and an absent divider is
                                                                                                                                                // reported only for a RelativeLayout root.
                                                                                                                                                id = 2131363435;
                                                                                                                                                // No cast is applied, so any widget type at this id
                                                                                                                                                // passes; only its absence fails.
                                                                                                                                                View divider = ChildViewFinder.findChildView(rootView, id);
                                                                                                                                                if (divider != null) {
                                                                                                                                                    // Thirty-seven arguments in declaration order; the
                                                                                                                                                    // first and the second-to-last are the same
                                                                                                                                                    // relativeFour reference.
                                                                                                                                                    return new SettingsPanelBinding(relativeFour, coverImage, cardOne, cardTwo, cardThree, titleText, subtitleText, cardFour, contentLayout, headerText, iconOne, iconTwo, iconThree, iconFour, iconFive, iconSix, linearOne, linearTwo, linearThree, linearFour, linearFive, relativeTwo, progressBar, radioOne, radioTwo, radioThree, radioFour, radioFive, radioSix, radioSeven, radioGroup, relativeThree, recyclerView, textOne, textTwo, relativeFour, divider);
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
        // Reached from any failed null check; getResourceName turns the stored id into its
        // resource name for the message, and throws Resources.NotFoundException itself if
        // rootView's resources do not know that id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
