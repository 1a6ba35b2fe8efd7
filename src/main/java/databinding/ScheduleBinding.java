/*
 * Gives typed access to the schedule screen's views: a header with back button and texts, a swipe
 * container, two schedule layouts, and a retry area with its button. The views are resolved once
 * in bind, in a fixed order, and held in final fields for the screen's lifetime. A missing view
 * ends binding with an exception that names it, rather than returning an object with an absent
 * view. inflate creates the layout detached and attaches by hand when asked, so both entry points
 * end in the same bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.schedule.
 */
public final class ScheduleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView accountNameText;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final RelativeLayout scheduleLayout;

  @NonNull
  public final RelativeLayout alternateScheduleLayout;

  @NonNull
  public final RelativeLayout retryLayout;

  @NonNull
  public final AppCompatButton retryButton;

  /**
   * All nine views arrive already checked for null, because bind calls this only after every
   * lookup succeeds.
   */
  private ScheduleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButton,
      @NonNull TextView titleText, @NonNull TextView accountNameText,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull RelativeLayout scheduleLayout,
      @NonNull RelativeLayout alternateScheduleLayout, @NonNull RelativeLayout retryLayout,
      @NonNull AppCompatButton retryButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.accountNameText = accountNameText;
    this.swipeContainer = swipeContainer;
    this.scheduleLayout = scheduleLayout;
    this.alternateScheduleLayout = alternateScheduleLayout;
    this.retryLayout = retryLayout;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching. The caller adds the returned root to the
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate with attach set to true would return the parent rather than the layout root. Passing
    // false here and attaching below keeps bind working on the root.
    View root = inflater.inflate(R.layout.schedule, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    // Each lookup first sets id and then breaks on null, so after the block id names the view that
    // stopped the binding.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.accountNameText;
      TextView accountNameText = ViewBindings.findChildViewById(rootView, id);
      if (accountNameText == null) {
        break missingId;
      }

      // swipeContainer, scheduleLayout, alternateScheduleLayout, retryLayout and retryButton are
      // looked up under the same root as the header views. A view nested deep in the layout is
      // still found here.
      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.scheduleLayout;
      RelativeLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.alternateScheduleLayout;
      RelativeLayout alternateScheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (alternateScheduleLayout == null) {
        break missingId;
      }

      id = R.id.retryLayout;
      RelativeLayout retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }

      // The last lookup. Only when retryButton is also present does control reach the constructor.
      id = R.id.retryButton;
      AppCompatButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // The root is cast here. A layout whose root is not a RelativeLayout throws
      // ClassCastException even when all children are present.
      return new ScheduleBinding((RelativeLayout) rootView, backButton, titleText, accountNameText,
          swipeContainer, scheduleLayout, alternateScheduleLayout, retryLayout, retryButton);
    }
    // For example, a layout without retryLayout breaks with id set to R.id.retryLayout, and the
    // message names that entry even though the seven earlier views were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
