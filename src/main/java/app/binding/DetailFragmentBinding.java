/*
 * Binds the detail_fragment layout, whose root is a RelativeLayout, to typed fields for its
 * widgets and to a nested ButtonRowBinding for the footer. Either inflate overload builds the tree
 * and passes its root to bind. bind finds each child by ID in a fixed order and stops with a
 * NullPointerException at the first ID it cannot find. Only after every lookup succeeds does it
 * call the private constructor, so a returned instance never holds a null field.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.R;

public final class DetailFragmentBinding {
  /**
   * The same RelativeLayout object is also exposed publicly as rootContainer, and getRoot returns
   * this field.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final CardView cardView3;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  /**
   * bind does not look this up separately; it assigns the root view itself here, so rootContainer
   * and getRoot() are the same object.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  /**
   * Holds a binding for the footer layout rather than a raw view, so the footer's own widgets are
   * reached through this object.
   */
  @NonNull
  public final ButtonRowBinding includedFooter;

  private DetailFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView titleText,
      @NonNull CardView cardView, @NonNull CardView cardView2, @NonNull ImageView imageView,
      @NonNull AppCompatButton actionButton, @NonNull Guideline guideline,
      @NonNull ConstraintLayout constraintLayout, @NonNull CardView cardView3,
      @NonNull LinearLayout linearLayout, @NonNull View divider, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout linearLayout3, @NonNull LinearLayout linearLayout4,
      @NonNull ImageView imageView2, @NonNull ScrollView scrollView, @NonNull TextView textView,
      @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4,
      @NonNull TextView textView5, @NonNull RelativeLayout rootContainer,
      @NonNull ButtonRowBinding includedFooter) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.cardView = cardView;
    this.cardView2 = cardView2;
    this.imageView = imageView;
    this.actionButton = actionButton;
    this.guideline = guideline;
    this.constraintLayout = constraintLayout;
    this.cardView3 = cardView3;
    this.linearLayout = linearLayout;
    this.divider = divider;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.imageView2 = imageView2;
    this.scrollView = scrollView;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.rootContainer = rootContainer;
    this.includedFooter = includedFooter;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's XML layout parameters are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's root rather than parent, which is what bind
    // expects; parent is still used to build layout parameters. Attaching is done manually, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before every lookup means that, after a break, id still holds the ID of the first
    // absent view. For example, if app_name and downloadCardExpand are found but
    // downloadCardPermission is not, the message names downloadCardPermission.
    missingId: {
      id = R.id.app_name;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.downloadCardExpand;
      // The cast relies on the layout XML. If a view with this ID is of another class, this line
      // throws ClassCastException instead of taking the missing-ID path.
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.downloadCardPermission;
      CardView cardView2 = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.install;
      AppCompatButton actionButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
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
      CardView cardView3 = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView3 == null) {
        break missingId;
      }

      id = R.id.listItem_little_icon_card_linearLayoutParent;
      LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.separator;
      // Kept as a plain View with no cast, so any widget class with this ID is accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.stats_bottom_card_linear_downloads;
      LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.stats_bottom_card_linear_rating;
      LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.stats_bottom_card_linear_size;
      LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.little_icon;
      ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.number_of_downloads;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The title_permission ID is also looked up by CheckableItemBinding. Each lookup searches
      // only under its own rootView, so sharing the ID across layouts causes no clash.
      id = R.id.title_permission;
      TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // No lookup happens here; the root itself is cast. If the layout's root element is not a
      // RelativeLayout, this throws ClassCastException.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      // The footer is found by ID like any other child. Only when it is found is it passed to
      // ButtonRowBinding.bind, and the resulting binding is stored instead of the view.
      id = R.id.footer;
      View includedFooter = ViewBindings.findChildViewById(rootView, id);
      if (includedFooter == null) {
        break missingId;
      }
      ButtonRowBinding binding_includedFooter = ButtonRowBinding.bind(includedFooter);

      // Arguments must follow the constructor's parameter order exactly. Many share a type (five
      // TextViews, three CardViews, four LinearLayouts), so swapping any of them would still
      // compile but bind the wrong widgets.
      return new DetailFragmentBinding((RelativeLayout) rootView, titleText, cardView, cardView2,
          imageView, actionButton, guideline, constraintLayout, cardView3, linearLayout, divider,
          linearLayout2, linearLayout3, linearLayout4, imageView2, scrollView, textView, textView2,
          textView3, textView4, textView5, rootContainer, binding_includedFooter);
    }
    // getResourceName turns the numeric ID left in id into its resource name for the message. The
    // exception thrown is a plain NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
