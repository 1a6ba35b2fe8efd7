/*
 * Holds typed references to the views of one layout whose root is a LinearLayout: a card, an inner
 * linear layout, two text views and two plain views. inflate creates the view tree from a fixed
 * layout resource and passes its root to bind. bind looks up each child by resource id in a fixed
 * order, then either builds the holder or throws, naming the first id it could not find. Callers
 * then reach the views through the public final fields, and reach the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  private CardItemBinding2(@NonNull LinearLayout rootView, @NonNull CardView cardView,
      @NonNull LinearLayout linearLayout, @NonNull TextView textView1, @NonNull TextView textView2,
      @NonNull View view1, @NonNull View view2) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.linearLayout = linearLayout;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.view1 = view1;
    this.view2 = view2;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply suitable layout parameters. The
    // explicit addView below is the only place the root joins parent, so it is added at most once.
    View root = inflater.inflate(2131558620, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding2 bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    missingId: {
      id = 2131362195;
      CardView cardView = ViewBindings.findChildViewById(rootView, 2131362195);
      if (cardView == null) {
        break missingId;
      }

      id = 2131362716;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131362716);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363350;
      TextView textView1 = ViewBindings.findChildViewById(rootView, 2131363350);
      if (textView1 == null) {
        break missingId;
      }

      id = 2131363389;
      TextView textView2 = ViewBindings.findChildViewById(rootView, 2131363389);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131363436;
      View view1 = ViewBindings.findChildViewById(rootView, 2131363436);
      if (view1 == null) {
        break missingId;
      }

      id = 2131363437;
      View view2 = ViewBindings.findChildViewById(rootView, 2131363437);
      if (view2 == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The cast requires the layout's root to be a
      // LinearLayout; otherwise a ClassCastException is thrown instead of the NullPointerException
      // below.
      return new CardItemBinding2((LinearLayout) rootView, cardView, linearLayout, textView1,
          textView2, view1, view2);
    }
    // id still holds the value assigned just before the failed lookup. For example, if the card
    // and inner layout were found but the first text view was not, the message names that text
    // view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
