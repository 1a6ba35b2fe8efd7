/*
 * Binds the fragment_account_detail layout: a RelativeLayout root, a back image, a scroll area,
 * eight TextViews and a retry RelativeLayout. Both inflate overloads end in bind. bind resolves
 * the eleven ids in field order and throws at the first missing one; otherwise it passes every
 * view to the private constructor. An instance is therefore always fully populated, and getRoot
 * returns the view that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.fragment_account_detail.
 */
public final class FragmentAccountDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textAccountName;

  /**
   * scrollContent and the text fields after it are each looked up from the root, not from inside
   * the scroll view, so bind only requires that each id exists somewhere beneath the root.
   */
  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final TextView textAddress;

  @NonNull
  public final TextView textCity;

  @NonNull
  public final TextView textPhone;

  @NonNull
  public final TextView textAccountType;

  @NonNull
  public final TextView textAccountCode;

  @NonNull
  public final TextView textAccountStatus;

  /**
   * layoutRetry is a RelativeLayout like the root but is a separate view, found by its own id
   * among the root's descendants.
   */
  @NonNull
  public final RelativeLayout layoutRetry;

  /**
   * Eight TextView parameters sit close together (textTitle, textAccountName and textAddress
   * through textAccountStatus), so exchanging two of them still compiles and puts text in the
   * wrong view; the order must match the call in bind.
   */
  private FragmentAccountDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView buttonBack, @NonNull TextView textTitle, @NonNull TextView textAccountName,
      @NonNull ScrollView scrollContent, @NonNull TextView textAddress, @NonNull TextView textCity,
      @NonNull TextView textPhone, @NonNull TextView textAccountType,
      @NonNull TextView textAccountCode, @NonNull TextView textAccountStatus,
      @NonNull RelativeLayout layoutRetry) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.textTitle = textTitle;
    this.textAccountName = textAccountName;
    this.scrollContent = scrollContent;
    this.textAddress = textAddress;
    this.textCity = textCity;
    this.textPhone = textPhone;
    this.textAccountType = textAccountType;
    this.textAccountCode = textAccountCode;
    this.textAccountStatus = textAccountStatus;
    this.layoutRetry = layoutRetry;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root is returned for the cast in bind; a
    // non-null parent still supplies layout params, and addView attaches it afterwards when asked.
    View root = inflater.inflate(R.layout.fragment_account_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of the lookups decides which id is reported when several views are absent; for
   * example, with both textCity and textPhone missing, only textCity is reported, because it comes
   * first.
   */
  @NonNull
  public static FragmentAccountDetailBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textAccountName;
      TextView textAccountName = ViewBindings.findChildViewById(rootView, id);
      if (textAccountName == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.textAddress;
      TextView textAddress = ViewBindings.findChildViewById(rootView, id);
      if (textAddress == null) {
        break missingId;
      }

      id = R.id.textCity;
      TextView textCity = ViewBindings.findChildViewById(rootView, id);
      if (textCity == null) {
        break missingId;
      }

      id = R.id.textPhone;
      TextView textPhone = ViewBindings.findChildViewById(rootView, id);
      if (textPhone == null) {
        break missingId;
      }

      id = R.id.textAccountType;
      TextView textAccountType = ViewBindings.findChildViewById(rootView, id);
      if (textAccountType == null) {
        break missingId;
      }

      id = R.id.textAccountCode;
      TextView textAccountCode = ViewBindings.findChildViewById(rootView, id);
      if (textAccountCode == null) {
        break missingId;
      }

      id = R.id.textAccountStatus;
      TextView textAccountStatus = ViewBindings.findChildViewById(rootView, id);
      if (textAccountStatus == null) {
        break missingId;
      }

      id = R.id.layoutRetry;
      RelativeLayout layoutRetry = ViewBindings.findChildViewById(rootView, id);
      if (layoutRetry == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast to RelativeLayout throws
      // ClassCastException if the root is of another type.
      return new FragmentAccountDetailBinding((RelativeLayout) rootView, buttonBack, textTitle,
          textAccountName, scrollContent, textAddress, textCity, textPhone, textAccountType,
          textAccountCode, textAccountStatus, layoutRetry);
    }
    // Worked case: if every view up to textAccountCode exists but textAccountStatus does not, id
    // holds R.id.textAccountStatus and the message ends in id/textAccountStatus; layoutRetry is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
