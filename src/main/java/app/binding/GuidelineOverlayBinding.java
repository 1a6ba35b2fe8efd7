/*
 * Binds a ConstraintLayout root and four of its children (a Guideline, three ImageViews and a
 * TextView) to final fields. inflate feeds bind, which stops at the first child it cannot find and
 * reports it by resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import views.ChildViewFinder;

/**
 * The constructor is private, so bind is the only way to get an instance, and its fields never
 * change afterwards.
 */
public final class GuidelineOverlayBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline configGuideline2;

  @NonNull
  public final ImageView FNMatchParent5;

  @NonNull
  public final ImageView ImageView3;

  @NonNull
  public final ImageView ImageView4;

  @NonNull
  public final TextView configTextViewAppName;

  private GuidelineOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline configGuideline2, @NonNull ImageView FNMatchParent5,
      @NonNull ImageView ImageView3, @NonNull ImageView ImageView4,
      @NonNull TextView configTextViewAppName) {
    this.rootView = rootView;
    this.configGuideline2 = configGuideline2;
    this.FNMatchParent5 = FNMatchParent5;
    this.ImageView3 = ImageView3;
    this.ImageView4 = ImageView4;
    this.configTextViewAppName = configTextViewAppName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidelineOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the three-argument inflate exists here; parent is used for LayoutParams, and it must be
    // non-null when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(2131558736, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidelineOverlayBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      // A Guideline is a layout helper inside ConstraintLayout, but it is still a View with an id,
      // so it is found and checked like the others.
      id = 2131362382;
      Guideline configGuideline2 = ChildViewFinder.findChildViewById(rootView, id);
      if (configGuideline2 == null) {
        break missingId;
      }

      id = 2131362524;
      ImageView FNMatchParent5 = ChildViewFinder.findChildViewById(rootView, id);
      if (FNMatchParent5 == null) {
        break missingId;
      }

      id = 2131362496;
      ImageView ImageView3 = ChildViewFinder.findChildViewById(rootView, id);
      if (ImageView3 == null) {
        break missingId;
      }

      id = 2131362505;
      ImageView ImageView4 = ChildViewFinder.findChildViewById(rootView, id);
      if (ImageView4 == null) {
        break missingId;
      }

      id = 2131363359;
      TextView configTextViewAppName = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewAppName == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException for any other root type,
      // and only after all five children were found.
      return new GuidelineOverlayBinding((ConstraintLayout) rootView, configGuideline2,
          FNMatchParent5, ImageView3, ImageView4, configTextViewAppName);
    }
    // getResourceName turns the recorded id into its resource name for the message, or throws
    // Resources.NotFoundException if the id is not defined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
