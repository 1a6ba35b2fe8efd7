/*
 * Exposes the nine named views of the notifications layout under a RelativeLayout root. They are
 * an image and two labels, a SwipeRefreshLayout and its ListView, and a detail LinearLayout with
 * three TextViews. bind is the single place instances are made: it resolves every id in field
 * order and either passes all nine views to the private constructor or throws. That is what lets
 * every field carry @NonNull. inflate only creates the view tree and defers to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Typed references for R.layout.notifications.
 */
public final class NotificationsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView actionButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final ListView list;

  /**
   * layoutDetail and the three labels after it are required just like the list, so a layout
   * variant without the detail block cannot be bound at all.
   */
  @NonNull
  public final LinearLayout layoutDetail;

  @NonNull
  public final TextView labelClose;

  @NonNull
  public final TextView labelDestino;

  @NonNull
  public final TextView labelAsunto;

  /**
   * Takes the views by position, so this argument order must stay in step with the call at the end
   * of bind. Several arguments are TextViews, and a swap would still compile.
   */
  private NotificationsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView actionButton,
      @NonNull TextView title, @NonNull TextView accountName,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull ListView list,
      @NonNull LinearLayout layoutDetail, @NonNull TextView labelClose,
      @NonNull TextView labelDestino, @NonNull TextView labelAsunto) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.title = title;
    this.accountName = accountName;
    this.swipeContainer = swipeContainer;
    this.list = list;
    this.layoutDetail = layoutDetail;
    this.labelClose = labelClose;
    this.labelDestino = labelDestino;
    this.labelAsunto = labelAsunto;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent: no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notifications, parent, false);
    // attachToParent true with a null parent reaches addView on null and throws
    // NullPointerException, so the two must go together.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.actionButton;
      ImageView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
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

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // This layout's ListView id is list, not listView, so code written against
      // MedicalInfoFragmentBinding's fields does not carry over.
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.layoutDetail;
      LinearLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      id = R.id.labelClose;
      TextView labelClose = ViewBindings.findChildViewById(rootView, id);
      if (labelClose == null) {
        break missingId;
      }

      id = R.id.labelDestino;
      TextView labelDestino = ViewBindings.findChildViewById(rootView, id);
      if (labelDestino == null) {
        break missingId;
      }

      id = R.id.labelAsunto;
      TextView labelAsunto = ViewBindings.findChildViewById(rootView, id);
      if (labelAsunto == null) {
        break missingId;
      }

      return new NotificationsBinding((RelativeLayout) rootView, actionButton, title, accountName,
          swipeContainer, list, layoutDetail, labelClose, labelDestino, labelAsunto);
    }
    // Example: with labelDestino absent but everything before it present, id here is
    // R.id.labelDestino. labelAsunto is never searched, and the message ends with labelDestino's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
