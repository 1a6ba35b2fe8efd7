/*
 * Holds typed references to the three required views of the panic_settings layout: a cancel image,
 * the sAlarmas spinner and the btnFinish card. Callers either inflate the layout through inflate,
 * which ends in bind, or pass an already inflated root to bind. bind looks the views up by id in a
 * fixed order and either builds the object or throws naming the first id it could not find, so an
 * existing binding always holds all three.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.panic_settings. Binding of the Bluetooth button action screen
 * (SelectActionBtActivity).
 */
public final class PanicSettings implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView buttonSelActionCancel;

  @NonNull
  public final Spinner sAlarmas;

  @NonNull
  public final CardView btnFinish;

  private PanicSettings(@NonNull RelativeLayout rootView, @NonNull ImageView buttonSelActionCancel,
      @NonNull Spinner sAlarmas, @NonNull CardView btnFinish) {
    this.rootView = rootView;
    this.buttonSelActionCancel = buttonSelActionCancel;
    this.sAlarmas = sAlarmas;
    this.btnFinish = btnFinish;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanicSettings inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to build the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanicSettings inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root afterwards, so the result always wraps the layout's own
    // root and not the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.panic_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanicSettings bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.buttonSelActionCancel;
      ImageView buttonSelActionCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelActionCancel == null) {
        break missingId;
      }

      id = R.id.sAlarmas;
      Spinner sAlarmas = ViewBindings.findChildViewById(rootView, id);
      if (sAlarmas == null) {
        break missingId;
      }

      id = R.id.btnFinish;
      CardView btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new PanicSettings((RelativeLayout) rootView, buttonSelActionCancel, sAlarmas, btnFinish);
    }
    // Only a break reaches here; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
