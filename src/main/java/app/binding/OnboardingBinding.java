/*
 * Binds the onboarding layout: a ConstraintLayout root containing a next button, two cards, a
 * guideline, two images, a page indicator and a ViewPager2. bind resolves the eight children in
 * field order and throws a NullPointerException naming the first missing ID. A returned binding
 * therefore has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.rd.PageIndicatorView;

import app.R;

public final class OnboardingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as android.widget.Button, so the cast in bind accepts any Button subclass the layout
   * declares under next_button.
   */
  @NonNull
  public final Button nextButton;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  /**
   * The cast in bind requires the layout to declare this class, or a subclass of it, under
   * pageIndicatorView; otherwise ClassCastException is thrown.
   */
  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final ViewPager2 viewPager;

  private OnboardingBinding(@NonNull ConstraintLayout rootView, @NonNull Button nextButton,
      @NonNull CardView cardView, @NonNull CardView cardView2, @NonNull Guideline guideline,
      @NonNull ImageView imageView, @NonNull ImageView imageView2,
      @NonNull PageIndicatorView pageIndicator, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.cardView = cardView;
    this.cardView2 = cardView2;
    this.guideline = guideline;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.pageIndicator = pageIndicator;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's XML layout parameters are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root for bind to use, while parent
    // still provides layout parameters. attachToParent true needs a non-null parent for the manual
    // addView.
    View root = inflater.inflate(R.layout.onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it naming the first missing view. For
    // example, if next_button, button_card and indicator_card are found but guideline is not, the
    // message names guideline.
    missingId: {
      id = R.id.next_button;
      Button nextButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.button_card;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.indicator_card;
      CardView cardView2 = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imageView_imagenotes;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.pageIndicatorView;
      PageIndicatorView pageIndicator = (PageIndicatorView) ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Argument order must match the constructor. The two CardViews and two ImageViews share
      // types, so swapping them would compile but bind the wrong widgets.
      return new OnboardingBinding((ConstraintLayout) rootView, nextButton, cardView, cardView2,
          guideline, imageView, imageView2, pageIndicator, viewPager);
    }
    // getResourceName converts the ID left in id into its resource name, so the message reports
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
