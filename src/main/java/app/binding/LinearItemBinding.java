/*
 * Binds a row layout rooted at a LinearLayout to three text views and a relative layout, so
 * callers can reach them without repeated lookups. inflate builds the view tree from a layout
 * resource and passes the root to bind. bind resolves the four children by id in a fixed order and
 * returns a holder with final fields. If a child cannot be found, it throws a NullPointerException
 * naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

public final class LinearItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final RelativeLayout relativeLayout;

  private LinearItemBinding(@NonNull LinearLayout rootView, @NonNull TextView textView1,
      @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull RelativeLayout relativeLayout) {
    this.rootView = rootView;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.relativeLayout = relativeLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even though attaching is deferred, so the inflated root gets layout
    // parameters suited to parent. Whether it is actually added depends only on attachToParent.
    View root = inflater.inflate(2131558619, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    missingId: {
      id = 2131362537;
      TextView textView1 = ViewBindings.findChildViewById(rootView, 2131362537);
      if (textView1 == null) {
        break missingId;
      }

      id = 2131362542;
      TextView textView2 = ViewBindings.findChildViewById(rootView, 2131362542);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131362560;
      TextView textView3 = ViewBindings.findChildViewById(rootView, 2131362560);
      if (textView3 == null) {
        break missingId;
      }

      id = 2131362620;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, 2131362620);
      if (relativeLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so bind needs a LinearLayout root. The four
      // children are stored exactly as found.
      return new LinearItemBinding((LinearLayout) rootView, textView1, textView2, textView3,
          relativeLayout);
    }
    // Each step sets id before its lookup, so the exception names the first missing child in the
    // sequence above. Children after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
