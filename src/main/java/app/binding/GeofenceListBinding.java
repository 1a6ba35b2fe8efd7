/*
 * Binds the geofence list layout's views to final typed fields so callers reach them without
 * findViewById or casts. inflate creates the hierarchy and always passes its root to bind. bind
 * looks up ten ids in a fixed order and either builds an instance through the private constructor
 * or throws a NullPointerException naming the first missing id.
 */
package app.binding;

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
 * Typed references for R.layout.geofence_list.
 */
public final class GeofenceListBinding implements ViewBinding {
  /**
   * Cast from bind's argument, so geofence_list must have a RelativeLayout at its top.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * noAvailableText and configureText are both bound as TextView, and each is checked only for
   * presence under the root, not for where it sits or whether it is visible.
   */
  @NonNull
  public final TextView noAvailableText;

  @NonNull
  public final LinearLayout geoMenuLayout;

  @NonNull
  public final TextView configureText;

  @NonNull
  public final LinearLayout editNameLayout;

  @NonNull
  public final LinearLayout editGeoLayout;

  @NonNull
  public final LinearLayout typeLayout;

  @NonNull
  public final LinearLayout deleteLayout;

  /**
   * addGeofenceButton is typed as a CardView, so only View and CardView methods are available on
   * it, not Button ones.
   */
  @NonNull
  public final CardView addGeofenceButton;

  /**
   * Several LinearLayout parameters are adjacent, so bind's final call must pass them in exactly
   * this order; a swap compiles but stores the wrong layout in a field.
   */
  private GeofenceListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView closeButton,
      @NonNull LinearLayout mainLayout, @NonNull TextView noAvailableText,
      @NonNull LinearLayout geoMenuLayout, @NonNull TextView configureText,
      @NonNull LinearLayout editNameLayout, @NonNull LinearLayout editGeoLayout,
      @NonNull LinearLayout typeLayout, @NonNull LinearLayout deleteLayout,
      @NonNull CardView addGeofenceButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.mainLayout = mainLayout;
    this.noAvailableText = noAvailableText;
    this.geoMenuLayout = geoMenuLayout;
    this.configureText = configureText;
    this.editNameLayout = editNameLayout;
    this.editGeoLayout = editGeoLayout;
    this.typeLayout = typeLayout;
    this.deleteLayout = deleteLayout;
    this.addGeofenceButton = addGeofenceButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the exact root given to bind, already typed as RelativeLayout.
    return rootView;
  }

  @NonNull
  public static GeofenceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeofenceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root equal to the layout's top element. A non-null parent
    // still supplies the LayoutParams for that root.
    View root = inflater.inflate(R.layout.geofence_list, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeofenceListBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.closeButton;
      // Lookups run in declaration order. For example, if closeButton and mainLayout resolve but
      // noAvailableText does not, bind exits with id set to R.id.noAvailableText.
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.noAvailableText;
      TextView noAvailableText = ViewBindings.findChildViewById(rootView, id);
      if (noAvailableText == null) {
        break missingId;
      }

      id = R.id.geoMenuLayout;
      LinearLayout geoMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (geoMenuLayout == null) {
        break missingId;
      }

      id = R.id.configureText;
      TextView configureText = ViewBindings.findChildViewById(rootView, id);
      if (configureText == null) {
        break missingId;
      }

      id = R.id.editNameLayout;
      LinearLayout editNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (editNameLayout == null) {
        break missingId;
      }

      id = R.id.editGeoLayout;
      LinearLayout editGeoLayout = ViewBindings.findChildViewById(rootView, id);
      if (editGeoLayout == null) {
        break missingId;
      }

      id = R.id.typeLayout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.deleteLayout;
      LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.addGeofenceButton;
      CardView addGeofenceButton = ViewBindings.findChildViewById(rootView, id);
      if (addGeofenceButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed, and only here is the root's type checked, by
      // the cast.
      return new GeofenceListBinding((RelativeLayout) rootView, closeButton, mainLayout,
          noAvailableText, geoMenuLayout, configureText, editNameLayout, editGeoLayout, typeLayout,
          deleteLayout, addGeofenceButton);
    }
    // getResourceName converts the numeric id to its package:type/entry name so the failure
    // message can be read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
