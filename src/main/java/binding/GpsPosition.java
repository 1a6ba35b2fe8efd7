/*
 * inflate builds the gps_position layout without attaching it, optionally adds the root to the
 * given parent, and then hands it to bind. bind is the only way to create an instance, because the
 * constructor is private. It looks up five children by id in a fixed order: buttonClose,
 * relativeLayoutAction, textViewAction, cardViewTry and cardViewDelete. It returns a binding only
 * when all five are found and the root is a RelativeLayout. The first view that cannot be found
 * stops the search, and a NullPointerException carrying that view's full resource name is thrown.
 * Callers get direct typed references through the public final fields and never call findViewById
 * themselves.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.gps_position. Binding of the Bluetooth button screen
 * (BtButtonHomeFragment).
 */
public final class GpsPosition implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final LinearLayout relativeLayoutAction;

  @NonNull
  public final TextView textViewAction;

  @NonNull
  public final CardView cardViewTry;

  @NonNull
  public final CardView cardViewDelete;

  private GpsPosition(@NonNull RelativeLayout rootView, @NonNull ImageView buttonClose,
      @NonNull LinearLayout relativeLayoutAction, @NonNull TextView textViewAction,
      @NonNull CardView cardViewTry, @NonNull CardView cardViewDelete) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.relativeLayoutAction = relativeLayoutAction;
    this.textViewAction = textViewAction;
    this.cardViewTry = cardViewTry;
    this.cardViewDelete = cardViewDelete;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsPosition inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root keeps no layout parameters from a container;
    // the caller adds it where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsPosition inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false always returns this layout's own root rather than the
    // parent, which bind needs as the tree to search.
    View root = inflater.inflate(R.layout.gps_position, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws here, before any view is bound.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsPosition bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    // If several views are missing, only the first in this order is reported; for example, when
    // buttonClose and cardViewTry are both absent, the error names buttonClose.
    missingId: {
      id = R.id.buttonClose;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.relativeLayoutAction;
      LinearLayout relativeLayoutAction = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutAction == null) {
        break missingId;
      }

      id = R.id.textViewAction;
      TextView textViewAction = ViewBindings.findChildViewById(rootView, id);
      if (textViewAction == null) {
        break missingId;
      }

      id = R.id.cardViewTry;
      CardView cardViewTry = ViewBindings.findChildViewById(rootView, id);
      if (cardViewTry == null) {
        break missingId;
      }

      id = R.id.cardViewDelete;
      CardView cardViewDelete = ViewBindings.findChildViewById(rootView, id);
      if (cardViewDelete == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new GpsPosition((RelativeLayout) rootView, buttonClose, relativeLayoutAction,
          textViewAction, cardViewTry, cardViewDelete);
    }
    // The id still holds the lookup that failed, so the message names exactly that view in full
    // "package:type/entry" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
