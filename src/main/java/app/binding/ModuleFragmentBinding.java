/*
 * Binds the module_fragment layout: a RelativeLayout root with two required children,
 * contentLayout and moduleDisabled. inflate builds the tree, and bind checks the ids and wraps the
 * views, so a caller always receives both children non-null. This code only holds the references
 * and leaves it to the caller which of the two is shown.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.module_fragment. module_container keeps the literal id
 * ModuleHostFragment replaces into.
 */
public final class ModuleFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up by id anywhere below the root, not only among direct children, so contentLayout may
   * sit at any depth in the layout.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout moduleDisabled;

  private ModuleFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull LinearLayout moduleDisabled) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.moduleDisabled = moduleDisabled;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModuleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModuleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.module_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModuleFragmentBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      // If contentLayout is absent, the method stops here and moduleDisabled is never searched.
      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.moduleDisabled;
      LinearLayout moduleDisabled = ViewBindings.findChildViewById(rootView, id);
      if (moduleDisabled == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails at this cast with ClassCastException, not with
      // the missing-view message.
      return new ModuleFragmentBinding((RelativeLayout) rootView, contentLayout, moduleDisabled);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
