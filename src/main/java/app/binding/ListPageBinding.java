/*
 * Collects the views of a list page rooted at a RelativeLayout. They are a button, two cards,
 * three images, three linear layouts, a ListView, a RecyclerView, a swipe-refresh container, three
 * text views, two nested relative layouts and a retry layout. inflate builds the tree from a
 * layout resource and calls bind, which resolves eighteen children by id one after another and
 * stores them with the root in a holder of final fields. The root is stored twice: as rootView for
 * getRoot and as the public relativeLayout3. If any child is absent, bind stops at it and throws a
 * NullPointerException carrying that id's resource name.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ListPageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton appCompatButton;

  @NonNull
  public final CardView cardView1;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final RelativeLayout relativeLayout2;

  /**
   * Same object as rootView, not a separate child, so changes made through either reference affect
   * the one root view.
   */
  @NonNull
  public final RelativeLayout relativeLayout3;

  /**
   * Found through the named R constant rather than a numeric id, unlike every other child. It is
   * also the last lookup in bind.
   */
  @NonNull
  public final RelativeLayout layoutRetry;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * Private, so bind is the only way to get an instance, and every field it receives has already
   * been checked as non-null. Parameters follow the field order except layoutRetry, which comes
   * last. Several parameters share a type, so a misplaced argument would still type-check.
   */
  private ListPageBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton appCompatButton, @NonNull CardView cardView1,
      @NonNull CardView cardView2, @NonNull ImageView imageView, @NonNull ImageView imageView2,
      @NonNull ImageView imageView3, @NonNull LinearLayout linearLayout1,
      @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3,
      @NonNull ListView listView, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout relativeLayout1, @NonNull RelativeLayout relativeLayout2,
      @NonNull RelativeLayout relativeLayout3, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView textView1, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull RelativeLayout layoutRetry) {
    this.rootView = rootView;
    this.appCompatButton = appCompatButton;
    this.cardView1 = cardView1;
    this.cardView2 = cardView2;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.listView = listView;
    this.recyclerView = recyclerView;
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.layoutRetry = layoutRetry;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root. attachToParent controls only the later addView, and bind
    // runs on the root whether or not it was attached.
    View root = inflater.inflate(2131558441, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    missingId: {
      // Lookups run in the order listed here, not in field order, and that order decides which id
      // a failure reports. For example, if both the first card and the list view are absent, the
      // card's id is reported because it is checked fourth and the list view tenth.
      id = 2131361933;
      ImageView imageView = ViewBindings.findChildViewById(rootView, 2131361933);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362028;
      AppCompatButton appCompatButton = ViewBindings.findChildViewById(rootView, 2131362028);
      if (appCompatButton == null) {
        break missingId;
      }

      id = 2131362148;
      CardView cardView1 = ViewBindings.findChildViewById(rootView, 2131362148);
      if (cardView1 == null) {
        break missingId;
      }

      id = 2131362171;
      CardView cardView2 = ViewBindings.findChildViewById(rootView, 2131362171);
      if (cardView2 == null) {
        break missingId;
      }

      id = 2131362370;
      TextView textView1 = ViewBindings.findChildViewById(rootView, 2131362370);
      if (textView1 == null) {
        break missingId;
      }

      id = 2131362469;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, 2131362469);
      if (imageView2 == null) {
        break missingId;
      }

      id = 2131362485;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, 2131362485);
      if (imageView3 == null) {
        break missingId;
      }

      id = 2131362528;
      TextView textView2 = ViewBindings.findChildViewById(rootView, 2131362528);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131362609;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, 2131362609);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = 2131362649;
      ListView listView = ViewBindings.findChildViewById(rootView, 2131362649);
      if (listView == null) {
        break missingId;
      }

      id = 2131362652;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131362652);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362700;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, 2131362700);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = 2131362702;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, 2131362702);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = 2131362708;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, 2131362708);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = 2131362782;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, 2131362782);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = 2131363137;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, 2131363137);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = 2131363263;
      TextView textView3 = ViewBindings.findChildViewById(rootView, 2131363263);
      if (textView3 == null) {
        break missingId;
      }

      // Here id is set from the named constant, and the same variable is passed to the lookup. If
      // this view is absent, the failure message therefore still names it.
      id = R.id.layout_retry;
      RelativeLayout layoutRetry = ViewBindings.findChildViewById(rootView, id);
      if (layoutRetry == null) {
        break missingId;
      }

      // The root view itself is exposed as relativeLayout3.
      RelativeLayout relativeLayout3 = (RelativeLayout) rootView;

      // Both the root field and relativeLayout3 receive the same cast root. The argument order
      // mirrors the constructor, with layoutRetry last.
      return new ListPageBinding((RelativeLayout) rootView, appCompatButton, cardView1, cardView2,
          imageView, imageView2, imageView3, linearLayout1, linearLayout2, linearLayout3, listView,
          recyclerView, relativeLayout1, relativeLayout2, relativeLayout3, swipeRefreshLayout,
          textView1, textView2, textView3, layoutRetry);
    }
    // getResourceName turns the saved numeric id into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
