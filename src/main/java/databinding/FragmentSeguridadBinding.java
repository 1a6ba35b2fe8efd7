/*
 * Gives typed access to the views of the security settings layout. inflate builds the view tree,
 * and bind looks up each required child by id and passes them all to one object with final fields.
 * Callers use either inflate, or bind on an already inflated root. bind checks the children in a
 * fixed order and throws on the first one that is missing, so a binding that exists never holds a
 * null view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.fragment_seguridad.
 */
public final class FragmentSeguridadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final SwitchCompat checkAppStarts;

  @NonNull
  public final SwitchCompat checkAlarmStarts;

  @NonNull
  public final SwitchCompat checkAlarmRestoration;

  @NonNull
  public final SwitchCompat checkConfiguration;

  @NonNull
  public final SwitchCompat scBiometria;

  @NonNull
  public final CardView btnAccept;

  /**
   * Private, so bind is the only way to construct it, and that happens only after every lookup has
   * succeeded.
   */
  private FragmentSeguridadBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnClose,
      @NonNull SwitchCompat checkAppStarts, @NonNull SwitchCompat checkAlarmStarts,
      @NonNull SwitchCompat checkAlarmRestoration, @NonNull SwitchCompat checkConfiguration,
      @NonNull SwitchCompat scBiometria, @NonNull CardView btnAccept) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.checkAppStarts = checkAppStarts;
    this.checkAlarmStarts = checkAlarmStarts;
    this.checkAlarmRestoration = checkAlarmRestoration;
    this.checkConfiguration = checkConfiguration;
    this.scBiometria = scBiometria;
    this.btnAccept = btnAccept;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSeguridadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no parent to resolve against, so the
    // returned root has no LayoutParams until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSeguridadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true. Inflating with attach would
    // return the parent instead of the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_seguridad, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSeguridadBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. Reaching its end
    // without a break is impossible, because the last statement returns.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.checkAppStarts;
      SwitchCompat checkAppStarts = ViewBindings.findChildViewById(rootView, id);
      if (checkAppStarts == null) {
        break missingId;
      }

      id = R.id.checkAlarmStarts;
      SwitchCompat checkAlarmStarts = ViewBindings.findChildViewById(rootView, id);
      if (checkAlarmStarts == null) {
        break missingId;
      }

      id = R.id.checkAlarmRestoration;
      SwitchCompat checkAlarmRestoration = ViewBindings.findChildViewById(rootView, id);
      if (checkAlarmRestoration == null) {
        break missingId;
      }

      id = R.id.checkConfiguration;
      SwitchCompat checkConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (checkConfiguration == null) {
        break missingId;
      }

      id = R.id.scBiometria;
      SwitchCompat scBiometria = ViewBindings.findChildViewById(rootView, id);
      if (scBiometria == null) {
        break missingId;
      }

      id = R.id.btnAccept;
      CardView btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      // Every local here is non-null at this point, because each null would have broken out of the
      // block.
      return new FragmentSeguridadBinding((RelativeLayout) rootView, btnClose, checkAppStarts,
          checkAlarmStarts, checkAlarmRestoration, checkConfiguration, scBiometria, btnAccept);
    }
    // getResourceName turns the numeric id into its "package:type/entry" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
