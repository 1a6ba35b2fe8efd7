/*
 * Binds a LinearLayout-rooted layout holding a RecyclerView and a TextView. inflate builds the
 * tree from a layout resource, optionally adds it to parent, and calls bind. bind finds the two
 * children by id and returns a holder, or throws a NullPointerException naming the first id it did
 * not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class RecyclerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textView;

  private RecyclerBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.textView = textView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558621, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    missingId: {
      // The RecyclerView is looked up first. If both children are absent, the error names its id
      // and the text view is never searched.
      id = 2131363012;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131363012);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363341;
      TextView textView = ViewBindings.findChildViewById(rootView, 2131363341);
      if (textView == null) {
        break missingId;
      }

      // The cast is what requires the root to be a LinearLayout. A root of any other type throws a
      // ClassCastException here.
      return new RecyclerBinding((LinearLayout) rootView, recyclerView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
