/*
 * Binds the medical_info_fragment layout to seven typed fields under a RelativeLayout root. The
 * fields are an image view, two text views, a SwipeRefreshLayout with a ListView, and a retry
 * RelativeLayout with its button. inflate creates the tree and delegates to bind. bind resolves
 * the ids one by one, and only a full set of hits reaches the constructor. Callers work on the
 * views through the public final fields and place getRoot() in the screen.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.medical_info_fragment. frame_container takes the detail screen a
 * picked row opens.
 */
public final class MedicalInfoFragmentBinding implements ViewBinding {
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
  public final ListView listView;

  /**
   * retryLayout and retryButton are found and stored like the rest. Nothing here sets their
   * visibility, so the caller starts with whatever state the layout file gives them.
   */
  @NonNull
  public final RelativeLayout retryLayout;

  @NonNull
  public final AppCompatButton retryButton;

  private MedicalInfoFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView actionButton, @NonNull TextView title, @NonNull TextView accountName,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull ListView listView,
      @NonNull RelativeLayout retryLayout, @NonNull AppCompatButton retryButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.title = title;
    this.accountName = accountName;
    this.swipeContainer = swipeContainer;
    this.listView = listView;
    this.retryLayout = retryLayout;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicalInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MedicalInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build the root's layout params
    // from that parent without attaching it. Attaching, if asked for, happens on the next step.
    View root = inflater.inflate(R.layout.medical_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicalInfoFragmentBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      // Lookups follow the field order, and the first id not found is the one reported. For
      // example, a layout lacking both listView and retryButton fails naming listView.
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

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.retryLayout;
      RelativeLayout retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.retryButton;
      AppCompatButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // Casting to RelativeLayout ties bind to that root type. A view of any other class throws
      // ClassCastException after all seven lookups have passed.
      return new MedicalInfoFragmentBinding((RelativeLayout) rootView, actionButton, title,
          accountName, swipeContainer, listView, retryLayout, retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
