/*
 * Holds references to a RelativeLayout-rooted layout containing a scroll view, a linear layout, an
 * image and eighteen text views. inflate builds the tree from a layout resource and calls bind.
 * bind looks up twenty-one children by id and returns a holder of final fields whose
 * relativeLayout field is the root itself. The text view numbering follows bind's lookup order,
 * textView1 first through textView18 last. The fields and constructor list them in string order
 * instead: textView1, textView10 to textView18, then textView2 to textView9.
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
import androidx.viewbinding.ViewBindings;

public final class ScrollItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  /**
   * Same object as rootView; bind looks nothing up for it.
   */
  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Arguments are positional in string order: textView1, textView10 through textView18, then
   * textView2 through textView9. All these parameters share the TextView type, so type checking
   * cannot catch a misplaced one.
   */
  private ScrollItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView textView1, @NonNull TextView textView10, @NonNull TextView textView11,
      @NonNull TextView textView12, @NonNull TextView textView13, @NonNull TextView textView14,
      @NonNull TextView textView15, @NonNull TextView textView16, @NonNull TextView textView17,
      @NonNull TextView textView18, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6,
      @NonNull TextView textView7, @NonNull TextView textView8, @NonNull TextView textView9,
      @NonNull RelativeLayout relativeLayout, @NonNull LinearLayout linearLayout,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView1 = textView1;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.textView15 = textView15;
    this.textView16 = textView16;
    this.textView17 = textView17;
    this.textView18 = textView18;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.relativeLayout = relativeLayout;
    this.linearLayout = linearLayout;
    this.scrollView = scrollView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent false during inflation lets parent provide layout parameters. The
    // addView below then attaches the root once, if requested.
    View root = inflater.inflate(2131558440, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    missingId: {
      // The textView numbers follow this lookup sequence, not ascending id. For example, textView3
      // is the fifth lookup, after the linear layout, and textView4's id is larger than
      // textView5's.
      id = 2131361933;
      ImageView imageView = ViewBindings.findChildViewById(rootView, 2131361933);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362381;
      TextView textView1 = ViewBindings.findChildViewById(rootView, 2131362381);
      if (textView1 == null) {
        break missingId;
      }

      id = 2131362528;
      TextView textView2 = ViewBindings.findChildViewById(rootView, 2131362528);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131362708;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131362708);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131362789;
      TextView textView3 = ViewBindings.findChildViewById(rootView, 2131362789);
      if (textView3 == null) {
        break missingId;
      }

      id = 2131363035;
      // The scroll view is found inside the root rather than being the root, so the RelativeLayout
      // encloses it.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, 2131363035);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131363263;
      TextView textView4 = ViewBindings.findChildViewById(rootView, 2131363263);
      if (textView4 == null) {
        break missingId;
      }

      id = 2131363201;
      TextView textView5 = ViewBindings.findChildViewById(rootView, 2131363201);
      if (textView5 == null) {
        break missingId;
      }

      id = 2131363202;
      TextView textView6 = ViewBindings.findChildViewById(rootView, 2131363202);
      if (textView6 == null) {
        break missingId;
      }

      id = 2131363222;
      TextView textView7 = ViewBindings.findChildViewById(rootView, 2131363222);
      if (textView7 == null) {
        break missingId;
      }

      id = 2131363224;
      TextView textView8 = ViewBindings.findChildViewById(rootView, 2131363224);
      if (textView8 == null) {
        break missingId;
      }

      id = 2131363225;
      TextView textView9 = ViewBindings.findChildViewById(rootView, 2131363225);
      if (textView9 == null) {
        break missingId;
      }

      id = 2131363226;
      TextView textView10 = ViewBindings.findChildViewById(rootView, 2131363226);
      if (textView10 == null) {
        break missingId;
      }

      id = 2131363232;
      TextView textView11 = ViewBindings.findChildViewById(rootView, 2131363232);
      if (textView11 == null) {
        break missingId;
      }

      id = 2131363236;
      TextView textView12 = ViewBindings.findChildViewById(rootView, 2131363236);
      if (textView12 == null) {
        break missingId;
      }

      id = 2131363238;
      TextView textView13 = ViewBindings.findChildViewById(rootView, 2131363238);
      if (textView13 == null) {
        break missingId;
      }

      id = 2131363243;
      TextView textView14 = ViewBindings.findChildViewById(rootView, 2131363243);
      if (textView14 == null) {
        break missingId;
      }

      id = 2131363244;
      TextView textView15 = ViewBindings.findChildViewById(rootView, 2131363244);
      if (textView15 == null) {
        break missingId;
      }

      id = 2131363245;
      TextView textView16 = ViewBindings.findChildViewById(rootView, 2131363245);
      if (textView16 == null) {
        break missingId;
      }

      id = 2131363251;
      TextView textView17 = ViewBindings.findChildViewById(rootView, 2131363251);
      if (textView17 == null) {
        break missingId;
      }

      id = 2131363295;
      TextView textView18 = ViewBindings.findChildViewById(rootView, 2131363295);
      if (textView18 == null) {
        break missingId;
      }

      // The root view itself is exposed as relativeLayout.
      RelativeLayout relativeLayout = (RelativeLayout) rootView;

      // All twenty-one lookups must succeed to reach this point. The arguments follow the
      // constructor's string ordering, not the lookup order.
      return new ScrollItemBinding((RelativeLayout) rootView, imageView, textView1, textView10,
          textView11, textView12, textView13, textView14, textView15, textView16, textView17,
          textView18, textView2, textView3, textView4, textView5, textView6, textView7, textView8,
          textView9, relativeLayout, linearLayout, scrollView);
    }
    // If, say, textView9 is missing, the eleven lookups before it succeed and the message names
    // its id. The nine later text views are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
