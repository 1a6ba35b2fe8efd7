/*
 * Binds list_item_page, a RelativeLayout root containing cards, images, a guideline, a separator
 * and two text views, plus an included row wrapped in a SingleRelativeBinding. inflate builds the
 * tree, and bind resolves every child by ID in a fixed sequence. The first absent ID ends the
 * sequence with a NullPointerException, so only a complete set reaches the private constructor.
 * The same root object is exposed through both getRoot and the public contentLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.R;

public final class ListItemPageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Typed as a plain View, so whatever widget class carries the separator ID is accepted.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final CardView cardView3;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final RelativeLayout contentLayout;

  /**
   * A nested binding for the included row; that row's widgets are reached through it rather than
   * through fields here.
   */
  @NonNull
  public final SingleRelativeBinding includedRow;

  private ListItemPageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView,
      @NonNull CardView cardView, @NonNull Guideline guideline,
      @NonNull ConstraintLayout constraintLayout, @NonNull CardView cardView2,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout linearLayout,
      @NonNull View separator, @NonNull ImageView imageView2, @NonNull CardView cardView3,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull RelativeLayout contentLayout, @NonNull SingleRelativeBinding includedRow) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.cardView = cardView;
    this.guideline = guideline;
    this.constraintLayout = constraintLayout;
    this.cardView2 = cardView2;
    this.frameLayout = frameLayout;
    this.linearLayout = linearLayout;
    this.separator = separator;
    this.imageView2 = imageView2;
    this.cardView3 = cardView3;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.contentLayout = contentLayout;
    this.includedRow = includedRow;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's XML layout parameters are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's root, which is what bind needs, while
    // parent still shapes the layout parameters. The manual addView means attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPageBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID to id before searching, so a break leaves id naming the first
    // missing view. For example, if imageView and imageView_card are found but
    // imageView_card_guide_inside is not, the message names imageView_card_guide_inside.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView_card;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageView_card_guide_inside;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.listItem_card;
      CardView cardView2 = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.listItem_card_linearLayoutParent;
      // The cast relies on the layout declaring this class. A mismatch raises ClassCastException,
      // which the missing-ID path does not catch.
      FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.listItem_little_icon_card_linearLayoutParent;
      LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.little_icon;
      ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.little_icon_card;
      CardView cardView3 = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView3 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // No lookup happens here; the root itself is reused, so contentLayout and getRoot return the
      // same object. A root that is not a RelativeLayout fails here with ClassCastException.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // The included row is found by ID like any other child, then passed to
      // SingleRelativeBinding.bind. The returned binding, not the view, is what gets stored.
      id = R.id.includedRow;
      View includedRow = ViewBindings.findChildViewById(rootView, id);
      if (includedRow == null) {
        break missingId;
      }
      SingleRelativeBinding binding_includedRow = SingleRelativeBinding.bind(includedRow);

      // Argument order must match the constructor. There are three CardViews, two ImageViews and
      // two TextViews, so swapped arguments of the same type would compile but bind the wrong
      // widgets.
      return new ListItemPageBinding((RelativeLayout) rootView, imageView, cardView, guideline,
          constraintLayout, cardView2, frameLayout, linearLayout, separator, imageView2, cardView3,
          titleText, subtitleText, contentLayout, binding_includedRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
