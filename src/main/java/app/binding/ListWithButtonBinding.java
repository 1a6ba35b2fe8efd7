/*
 * Binds a list screen rooted at a RelativeLayout. Besides a ListView and a swipe-refresh
 * container, it holds a button, two images, two text views, a linear layout, nested relative
 * layouts and a retry layout. inflate creates the tree from a layout resource and hands it to
 * bind, which checks eleven children by id in sequence and builds a holder with final fields. The
 * root doubles as relativeLayout3. Any missing child aborts binding with a NullPointerException
 * that names its id.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ListWithButtonBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton appCompatButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout relativeLayout3;

  /**
   * The only child resolved through a named R constant, and it is passed last to the constructor.
   */
  @NonNull
  public final RelativeLayout idRetrylayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. idRetrylayout is
   * the final parameter, after textView2, rather than in field order.
   */
  private ListWithButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton appCompatButton, @NonNull ImageView imageView,
      @NonNull ImageView imageView2, @NonNull LinearLayout linearLayout,
      @NonNull ListView listView, @NonNull RelativeLayout relativeLayout1,
      @NonNull RelativeLayout relativeLayout2, @NonNull RelativeLayout relativeLayout3,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView textView1,
      @NonNull TextView textView2, @NonNull RelativeLayout idRetrylayout) {
    this.rootView = rootView;
    this.appCompatButton = appCompatButton;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.linearLayout = linearLayout;
    this.listView = listView;
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.idRetrylayout = idRetrylayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout parameters. Adding happens separately, and only when
    // attachToParent is true.
    View root = inflater.inflate(2131558442, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListWithButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    missingId: {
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

      id = 2131362492;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, 2131362492);
      if (imageView2 == null) {
        break missingId;
      }

      id = 2131362528;
      TextView textView1 = ViewBindings.findChildViewById(rootView, 2131362528);
      if (textView1 == null) {
        break missingId;
      }

      id = 2131362609;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, 2131362609);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = 2131362648;
      ListView listView = ViewBindings.findChildViewById(rootView, 2131362648);
      if (listView == null) {
        break missingId;
      }

      id = 2131362708;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131362708);
      if (linearLayout == null) {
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
      TextView textView2 = ViewBindings.findChildViewById(rootView, 2131363263);
      if (textView2 == null) {
        break missingId;
      }

      // id takes the named constant and the lookup reuses it, so the reported id always matches
      // the view being searched.
      id = R.id.id_retrylayout;
      RelativeLayout idRetrylayout = ViewBindings.findChildViewById(rootView, id);
      if (idRetrylayout == null) {
        break missingId;
      }

      // The root view itself is exposed as relativeLayout3.
      RelativeLayout relativeLayout3 = (RelativeLayout) rootView;

      // rootView and relativeLayout3 both receive the same cast root, so getRoot() and
      // relativeLayout3 are the same object in every instance.
      return new ListWithButtonBinding((RelativeLayout) rootView, appCompatButton, imageView,
          imageView2, linearLayout, listView, relativeLayout1, relativeLayout2, relativeLayout3,
          swipeRefreshLayout, textView1, textView2, idRetrylayout);
    }
    // For example, if only idRetrylayout is missing, all ten earlier lookups succeed and the
    // message names the retry layout's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
