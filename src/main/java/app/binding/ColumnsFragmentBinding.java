/*
 * Binds the columns_fragment layout, which has an image button, three RadioButtons and three
 * Buttons, and holds them as final typed fields. inflate creates the view tree and passes its root
 * to bind. bind finds the seven views in field order and stops with an exception at the first one
 * that is missing. Callers read the fields directly, and getRoot returns the LinearLayout root
 * passed to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.columns_fragment.
 */
public final class ColumnsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnViewType is an ImageView, not a Button, so its lookup must stay typed as ImageView for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final ImageView btnViewType;

  @NonNull
  public final RadioButton btnColumnOne;

  @NonNull
  public final RadioButton btnColumnFour;

  @NonNull
  public final RadioButton btnColumnSix;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnAccept;

  /**
   * btnColumnOne, btnColumnFour and btnColumnSix share RadioButton, and btnBack, btnNext and
   * btnAccept share Button, so swapping two arguments of the same type compiles and binds the
   * wrong views; the order must match the call in bind.
   */
  private ColumnsFragmentBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnViewType,
      @NonNull RadioButton btnColumnOne, @NonNull RadioButton btnColumnFour,
      @NonNull RadioButton btnColumnSix, @NonNull Button btnBack, @NonNull Button btnNext,
      @NonNull Button btnAccept) {
    this.rootView = rootView;
    this.btnViewType = btnViewType;
    this.btnColumnOne = btnColumnOne;
    this.btnColumnFour = btnColumnFour;
    this.btnColumnSix = btnColumnSix;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.btnAccept = btnAccept;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColumnsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColumnsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root comes back for bind; attachToParent true
    // needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.columns_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run from btnViewType to btnAccept. If btnNext and btnAccept are both missing, only
   * btnNext is reported, because the block is left at the first null.
   */
  @NonNull
  public static ColumnsFragmentBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.btnViewType;
      ImageView btnViewType = ViewBindings.findChildViewById(rootView, id);
      if (btnViewType == null) {
        break missingId;
      }

      id = R.id.btnColumnOne;
      RadioButton btnColumnOne = ViewBindings.findChildViewById(rootView, id);
      if (btnColumnOne == null) {
        break missingId;
      }

      id = R.id.btnColumnFour;
      RadioButton btnColumnFour = ViewBindings.findChildViewById(rootView, id);
      if (btnColumnFour == null) {
        break missingId;
      }

      id = R.id.btnColumnSix;
      RadioButton btnColumnSix = ViewBindings.findChildViewById(rootView, id);
      if (btnColumnSix == null) {
        break missingId;
      }

      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnAccept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the LinearLayout cast throws
      // ClassCastException if the root has another type.
      return new ColumnsFragmentBinding((LinearLayout) rootView, btnViewType, btnColumnOne,
          btnColumnFour, btnColumnSix, btnBack, btnNext, btnAccept);
    }
    // getResourceName turns the integer held in id into its full name, for example one ending in
    // id/btnBack when that lookup was the first to fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
