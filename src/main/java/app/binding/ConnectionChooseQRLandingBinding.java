/*
 * Binds the connection_choose_q_r_landing layout, with a RelativeLayout root, a scroll area,
 * several LinearLayout sections, three CardView buttons and two TextViews. Both inflate overloads
 * end in bind. bind looks up the eleven views in field order, throws at the first one missing, and
 * otherwise passes them all to the private constructor. The result keeps the same root it was
 * bound to, which getRoot returns, and holds no other state.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.connection_choose_q_r_landing.
 */
public final class ConnectionChooseQRLandingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * scrollStep1 and step1Layout are looked up separately from the root; bind does not check how
   * they are nested, only that each id exists beneath the root.
   */
  @NonNull
  public final ScrollView scrollStep1;

  @NonNull
  public final LinearLayout step1Layout;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final LinearLayout permissionInfoLayout;

  @NonNull
  public final LinearLayout stepsLayout;

  /**
   * startButton, scanButton and landingButton are all CardView, so only their ids tell them apart;
   * callers must use the field that matches the intended id.
   */
  @NonNull
  public final CardView startButton;

  @NonNull
  public final CardView scanButton;

  @NonNull
  public final CardView landingButton;

  @NonNull
  public final TextView versionTextView;

  /**
   * Eleven positional view arguments with repeated types (LinearLayout, CardView, TextView) mean a
   * swapped pair compiles silently; the argument order must match the call in bind.
   */
  private ConnectionChooseQRLandingBinding(@NonNull RelativeLayout rootView,
      @NonNull ScrollView scrollStep1, @NonNull LinearLayout step1Layout,
      @NonNull TextView nameTextView, @NonNull ImageView arrowImage,
      @NonNull LinearLayout infoLayout, @NonNull LinearLayout permissionInfoLayout,
      @NonNull LinearLayout stepsLayout, @NonNull CardView startButton,
      @NonNull CardView scanButton, @NonNull CardView landingButton,
      @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.scrollStep1 = scrollStep1;
    this.step1Layout = step1Layout;
    this.nameTextView = nameTextView;
    this.arrowImage = arrowImage;
    this.infoLayout = infoLayout;
    this.permissionInfoLayout = permissionInfoLayout;
    this.stepsLayout = stepsLayout;
    this.startButton = startButton;
    this.scanButton = scanButton;
    this.landingButton = landingButton;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionChooseQRLandingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionChooseQRLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so the layout's own root is returned and can be cast in bind;
    // parent, when given, only supplies layout params until the optional addView.
    View root = inflater.inflate(R.layout.connection_choose_q_r_landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order runs from scrollStep1 down to versionTextView, which sets which id is reported
   * when more than one is absent; reordering the steps changes the reported id but not whether
   * bind succeeds.
   */
  @NonNull
  public static ConnectionChooseQRLandingBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.scrollStep1;
      ScrollView scrollStep1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollStep1 == null) {
        break missingId;
      }

      id = R.id.step1Layout;
      LinearLayout step1Layout = ViewBindings.findChildViewById(rootView, id);
      if (step1Layout == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.arrowImage;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.permissionInfoLayout;
      LinearLayout permissionInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionInfoLayout == null) {
        break missingId;
      }

      id = R.id.stepsLayout;
      LinearLayout stepsLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepsLayout == null) {
        break missingId;
      }

      id = R.id.startButton;
      CardView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.scanButton;
      CardView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.landingButton;
      CardView landingButton = ViewBindings.findChildViewById(rootView, id);
      if (landingButton == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // All eleven views are known to be non-null here; the RelativeLayout cast is the only step
      // left that can fail, with ClassCastException for a root of another type.
      return new ConnectionChooseQRLandingBinding((RelativeLayout) rootView, scrollStep1,
          step1Layout, nameTextView, arrowImage, infoLayout, permissionInfoLayout, stepsLayout,
          startButton, scanButton, landingButton, versionTextView);
    }
    // Worked case: with scrollStep1 through scanButton present and landingButton absent, id holds
    // R.id.landingButton and the message ends in id/landingButton, even if versionTextView is also
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
