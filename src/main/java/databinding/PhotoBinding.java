/*
 * Gives typed access to the views of the photo layout: a content area, a close button, an image
 * view and two option rows. bind checks the five children in declaration order and fails fast on
 * the first one that is missing. inflate always inflates detached, then attaches by hand when
 * asked, so bind always receives the layout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.photo.
 */
public final class PhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llContenido;

  @NonNull
  public final ImageView btnCerrar;

  @NonNull
  public final ImageView imgPicked;

  @NonNull
  public final LinearLayout llCamara;

  @NonNull
  public final LinearLayout llGaleria;

  private PhotoBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout llContenido,
      @NonNull ImageView btnCerrar, @NonNull ImageView imgPicked, @NonNull LinearLayout llCamara,
      @NonNull LinearLayout llGaleria) {
    this.rootView = rootView;
    this.llContenido = llContenido;
    this.btnCerrar = btnCerrar;
    this.imgPicked = imgPicked;
    this.llCamara = llCamara;
    this.llGaleria = llGaleria;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attaching whatever the caller asked for. The manual addView below does the
    // attaching, so the return value stays the layout root.
    View root = inflater.inflate(R.layout.photo, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      // Lookups run in field order. If llContenido is present but btnCerrar is not, id still holds
      // R.id.btnCerrar when the block exits, and that view's name goes into the message.
      id = R.id.llContenido;
      LinearLayout llContenido = ViewBindings.findChildViewById(rootView, id);
      if (llContenido == null) {
        break missingId;
      }

      id = R.id.btnCerrar;
      ImageView btnCerrar = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrar == null) {
        break missingId;
      }

      id = R.id.imgPicked;
      ImageView imgPicked = ViewBindings.findChildViewById(rootView, id);
      if (imgPicked == null) {
        break missingId;
      }

      id = R.id.llCamara;
      LinearLayout llCamara = ViewBindings.findChildViewById(rootView, id);
      if (llCamara == null) {
        break missingId;
      }

      id = R.id.llGaleria;
      LinearLayout llGaleria = ViewBindings.findChildViewById(rootView, id);
      if (llGaleria == null) {
        break missingId;
      }

      // The cast assumes the root is a RelativeLayout, matching the type of the rootView field.
      return new PhotoBinding((RelativeLayout) rootView, llContenido, btnCerrar, imgPicked,
          llCamara, llGaleria);
    }
    // Reached only through a break, so id is the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
