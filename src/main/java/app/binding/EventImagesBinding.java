/*
 * Binds the event_images layout, which has a RelativeLayout root, a toggle image, two TextViews, a
 * SwipeRefreshLayout, a ListView and an image. inflate creates the tree and hands its root to
 * bind. bind finds the six views in order, throws at the first missing one, and otherwise returns
 * an instance whose final fields are all set. getRoot returns the same root view passed to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.event_images.
 */
public final class EventImagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView toggleButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView accountName;

  /**
   * swipeRefresh and listView are found as separate lookups from the root, so both references
   * exist whatever their nesting in the layout, as long as each id is present.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ImageView eventImage;

  private EventImagesBinding(@NonNull RelativeLayout rootView, @NonNull ImageView toggleButton,
      @NonNull TextView title, @NonNull TextView accountName,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ListView listView,
      @NonNull ImageView eventImage) {
    this.rootView = rootView;
    this.toggleButton = toggleButton;
    this.title = title;
    this.accountName = accountName;
    this.swipeRefresh = swipeRefresh;
    this.listView = listView;
    this.eventImage = eventImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this returns the layout's own root for bind; passing true for
    // attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.event_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Six lookups in field order, from toggleButton to eventImage; the first null ends the block
   * with id still naming that view.
   */
  @NonNull
  public static EventImagesBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.toggleButton;
      ImageView toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.accountName;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.eventImage;
      ImageView eventImage = ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all six children are found, so a missing child is
      // reported before a wrong root type.
      return new EventImagesBinding((RelativeLayout) rootView, toggleButton, title, accountName,
          swipeRefresh, listView, eventImage);
    }
    // Worked case: if toggleButton and title exist but accountName does not, the exception names
    // the resource ending in id/accountName, and the remaining three ids are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
