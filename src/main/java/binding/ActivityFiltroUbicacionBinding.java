/*
 * inflate builds the activity_filtro_ubicacion layout unattached, adds it to the parent only when
 * asked, and passes it to bind. bind looks up each required child by id in a fixed order. The
 * constructor is private, so bind is the only way to get an instance, and it returns one only when
 * every required view exists. When a view is missing it throws NullPointerException naming the
 * first missing id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.activity_filtro_ubicacion.
 */
public final class ActivityFiltroUbicacionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout typeLayout;

  @NonNull
  public final AppCompatButton filterButton;

  private ActivityFiltroUbicacionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout typeLayout, @NonNull AppCompatButton filterButton) {
    this.rootView = rootView;
    this.typeLayout = typeLayout;
    this.filterButton = filterButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFiltroUbicacionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFiltroUbicacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so the returned root is this layout and not the parent, and bind
    // searches the right tree.
    View root = inflater.inflate(R.layout.activity_filtro_ubicacion, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFiltroUbicacionBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    // The lookups run in declaration order, so if both views are missing the error names
    // typeLayout.
    missingId: {
      id = R.id.typeLayout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.filterButton;
      AppCompatButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here.
      return new ActivityFiltroUbicacionBinding((LinearLayout) rootView, typeLayout, filterButton);
    }
    // getResourceName returns the full "package:type/entry" name, which makes the error show
    // exactly which id was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
