/*
 * Binds the alarm panel layout's views to typed final fields. Either inflate overload calls bind,
 * bind resolves the thirteen required ids in declaration order, and the private constructor stores
 * the results. A missing id stops binding with a NullPointerException naming that resource, so a
 * constructed instance never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.fragment_alarm_panel.
 */
public final class FragmentAlarmPanelBinding implements ViewBinding {
  /**
   * This is cast from the View passed to bind, so the layout's top element must be a
   * RelativeLayout or the cast throws.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnCerrar;

  /**
   * textTitle through textViewEmpresa2 are all TextView, so text can be set on any of them
   * directly. bind checks only that each id exists with a compatible type, not what it displays.
   */
  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView labelAccount;

  @NonNull
  public final TextView textViewPanel;

  @NonNull
  public final TextView textViewUbicacion;

  @NonNull
  public final TextView textViewCelullarId;

  @NonNull
  public final TextView textViewEquipo;

  @NonNull
  public final TextView textViewSim1;

  @NonNull
  public final TextView textViewSim2;

  @NonNull
  public final TextView textViewEmpresa1;

  @NonNull
  public final TextView textViewEmpresa2;

  /**
   * reintentarLayout and reintentarButton are the last two lookups, so a layout missing either of
   * them fails only after every text field has resolved.
   */
  @NonNull
  public final RelativeLayout reintentarLayout;

  @NonNull
  public final AppCompatButton reintentarButton;

  /**
   * Ten TextView parameters sit next to each other, so the argument order in bind's final call
   * must match this list exactly. A swap would compile and quietly store one label in another's
   * field.
   */
  private FragmentAlarmPanelBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnCerrar,
      @NonNull TextView textTitle, @NonNull TextView labelAccount, @NonNull TextView textViewPanel,
      @NonNull TextView textViewUbicacion, @NonNull TextView textViewCelullarId,
      @NonNull TextView textViewEquipo, @NonNull TextView textViewSim1,
      @NonNull TextView textViewSim2, @NonNull TextView textViewEmpresa1,
      @NonNull TextView textViewEmpresa2, @NonNull RelativeLayout reintentarLayout,
      @NonNull AppCompatButton reintentarButton) {
    this.rootView = rootView;
    this.btnCerrar = btnCerrar;
    this.textTitle = textTitle;
    this.labelAccount = labelAccount;
    this.textViewPanel = textViewPanel;
    this.textViewUbicacion = textViewUbicacion;
    this.textViewCelullarId = textViewCelullarId;
    this.textViewEquipo = textViewEquipo;
    this.textViewSim1 = textViewSim1;
    this.textViewSim2 = textViewSim2;
    this.textViewEmpresa1 = textViewEmpresa1;
    this.textViewEmpresa2 = textViewEmpresa2;
    this.reintentarLayout = reintentarLayout;
    this.reintentarButton = reintentarButton;
  }

  /**
   * Returns the same RelativeLayout instance that bind was given, typed so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlarmPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the caller must place getRoot into a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlarmPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned View is the layout root, which is what bind needs.
    // parent, when present, only supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_alarm_panel, parent, false);
    if (attachToParent) {
      // parent must be non-null here, because addView is called on it without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere from R.layout.fragment_alarm_panel, as long as every
   * id resolves to a compatible type.
   */
  @NonNull
  public static FragmentAlarmPanelBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.btnCerrar;
      // For instance, if btnCerrar is present and textTitle is absent, id is R.id.textTitle when
      // the second check breaks, and the exception text ends with that resource's name.
      ImageView btnCerrar = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrar == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.labelAccount;
      TextView labelAccount = ViewBindings.findChildViewById(rootView, id);
      if (labelAccount == null) {
        break missingId;
      }

      id = R.id.textViewPanel;
      TextView textViewPanel = ViewBindings.findChildViewById(rootView, id);
      if (textViewPanel == null) {
        break missingId;
      }

      id = R.id.textViewUbicacion;
      TextView textViewUbicacion = ViewBindings.findChildViewById(rootView, id);
      if (textViewUbicacion == null) {
        break missingId;
      }

      id = R.id.textViewCelullarId;
      TextView textViewCelullarId = ViewBindings.findChildViewById(rootView, id);
      if (textViewCelullarId == null) {
        break missingId;
      }

      id = R.id.textViewEquipo;
      TextView textViewEquipo = ViewBindings.findChildViewById(rootView, id);
      if (textViewEquipo == null) {
        break missingId;
      }

      id = R.id.textViewSim1;
      TextView textViewSim1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSim1 == null) {
        break missingId;
      }

      id = R.id.textViewSim2;
      TextView textViewSim2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSim2 == null) {
        break missingId;
      }

      id = R.id.textViewEmpresa1;
      TextView textViewEmpresa1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmpresa1 == null) {
        break missingId;
      }

      id = R.id.textViewEmpresa2;
      TextView textViewEmpresa2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmpresa2 == null) {
        break missingId;
      }

      id = R.id.reintentarLayout;
      RelativeLayout reintentarLayout = ViewBindings.findChildViewById(rootView, id);
      if (reintentarLayout == null) {
        break missingId;
      }

      id = R.id.reintentarButton;
      AppCompatButton reintentarButton = ViewBindings.findChildViewById(rootView, id);
      if (reintentarButton == null) {
        break missingId;
      }

      // This runs only when all thirteen lookups succeed, and the root cast here is the only check
      // on the root's type.
      return new FragmentAlarmPanelBinding((RelativeLayout) rootView, btnCerrar, textTitle,
          labelAccount, textViewPanel, textViewUbicacion, textViewCelullarId, textViewEquipo,
          textViewSim1, textViewSim2, textViewEmpresa1, textViewEmpresa2, reintentarLayout,
          reintentarButton);
    }
    // getResourceName turns the int id into a readable package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is named, since the lookups after it never ran.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
