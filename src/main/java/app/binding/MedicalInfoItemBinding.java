/*
 * Wraps one medical_info_item view: a LinearLayout root and the two TextViews asociadoText and
 * protegidoText. The same id checks run whether the view is newly inflated or an existing view is
 * passed to bind. A missing TextView ends in a NullPointerException naming it, never in a
 * half-filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.medical_info_item.
 */
public final class MedicalInfoItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView asociadoText;

  @NonNull
  public final TextView protegidoText;

  private MedicalInfoItemBinding(@NonNull LinearLayout rootView, @NonNull TextView asociadoText,
      @NonNull TextView protegidoText) {
    this.rootView = rootView;
    this.asociadoText = asociadoText;
    this.protegidoText = protegidoText;
  }

  /**
   * Returns the same LinearLayout that bind was given, on every call; no new view is created here.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicalInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a parent and attachToParent true, the view is added at the end of parent's children. With
   * attachToParent false, the caller must add getRoot() itself.
   */
  @NonNull
  public static MedicalInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.medical_info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicalInfoItemBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.asociadoText;
      TextView asociadoText = ViewBindings.findChildViewById(rootView, id);
      if (asociadoText == null) {
        break missingId;
      }

      id = R.id.protegidoText;
      TextView protegidoText = ViewBindings.findChildViewById(rootView, id);
      if (protegidoText == null) {
        break missingId;
      }

      return new MedicalInfoItemBinding((LinearLayout) rootView, asociadoText, protegidoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
