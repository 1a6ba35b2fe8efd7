/*
 * Holds typed references to the rows of the settings layout, whose root is a RelativeLayout. Most
 * entries pair a LinearLayout row with a TextView, while viewVersion and llLogOff come without a
 * TextView field. inflate inflates the layout and hands the root to bind. bind looks every view up
 * by id in the declared order and either builds the object with all twenty-two references or
 * throws naming the first id it could not find. All references are final and non-null, so callers
 * can use any of them without checks.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.settings.
 */
public final class SettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Row fields and TextView fields alternate from here down to textViewPanicBtn, and bind looks
   * each pair up one after the other in this order.
   */
  @NonNull
  public final LinearLayout viewLenguaje;

  @NonNull
  public final TextView textViewLanguage;

  @NonNull
  public final LinearLayout viewTest;

  @NonNull
  public final TextView textViewTest;

  @NonNull
  public final LinearLayout viewLog;

  @NonNull
  public final TextView textViewLog;

  /**
   * viewConexion pairs with textViewConnection, and viewSeguridad and viewSeguimiento below pair
   * with textViewSecurity and textViewTracking; the ids in bind, not the field names, tie each
   * field to the layout.
   */
  @NonNull
  public final LinearLayout viewConexion;

  @NonNull
  public final TextView textViewConnection;

  @NonNull
  public final LinearLayout viewAlarms;

  @NonNull
  public final TextView textViewAlarm;

  @NonNull
  public final LinearLayout viewSeguridad;

  @NonNull
  public final TextView textViewSecurity;

  @NonNull
  public final LinearLayout viewSeguimiento;

  @NonNull
  public final TextView textViewTracking;

  @NonNull
  public final LinearLayout viewSuggestClient;

  @NonNull
  public final TextView textViewSuggestClient;

  @NonNull
  public final LinearLayout viewTerms;

  @NonNull
  public final TextView textViewTerms;

  @NonNull
  public final LinearLayout viewPanicBtn;

  @NonNull
  public final TextView textViewPanicBtn;

  /**
   * viewVersion and llLogOff close the list and, unlike the rows above, have no TextView field.
   */
  @NonNull
  public final LinearLayout viewVersion;

  @NonNull
  public final LinearLayout llLogOff;

  /**
   * Private, so instances come only from bind, which has checked every argument for null first.
   */
  private SettingsBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout viewLenguaje,
      @NonNull TextView textViewLanguage, @NonNull LinearLayout viewTest,
      @NonNull TextView textViewTest, @NonNull LinearLayout viewLog, @NonNull TextView textViewLog,
      @NonNull LinearLayout viewConexion, @NonNull TextView textViewConnection,
      @NonNull LinearLayout viewAlarms, @NonNull TextView textViewAlarm,
      @NonNull LinearLayout viewSeguridad, @NonNull TextView textViewSecurity,
      @NonNull LinearLayout viewSeguimiento, @NonNull TextView textViewTracking,
      @NonNull LinearLayout viewSuggestClient, @NonNull TextView textViewSuggestClient,
      @NonNull LinearLayout viewTerms, @NonNull TextView textViewTerms,
      @NonNull LinearLayout viewPanicBtn, @NonNull TextView textViewPanicBtn,
      @NonNull LinearLayout viewVersion, @NonNull LinearLayout llLogOff) {
    this.rootView = rootView;
    this.viewLenguaje = viewLenguaje;
    this.textViewLanguage = textViewLanguage;
    this.viewTest = viewTest;
    this.textViewTest = textViewTest;
    this.viewLog = viewLog;
    this.textViewLog = textViewLog;
    this.viewConexion = viewConexion;
    this.textViewConnection = textViewConnection;
    this.viewAlarms = viewAlarms;
    this.textViewAlarm = textViewAlarm;
    this.viewSeguridad = viewSeguridad;
    this.textViewSecurity = textViewSecurity;
    this.viewSeguimiento = viewSeguimiento;
    this.textViewTracking = textViewTracking;
    this.viewSuggestClient = viewSuggestClient;
    this.textViewSuggestClient = textViewSuggestClient;
    this.viewTerms = viewTerms;
    this.textViewTerms = textViewTerms;
    this.viewPanicBtn = viewPanicBtn;
    this.textViewPanicBtn = textViewPanicBtn;
    this.viewVersion = viewVersion;
    this.llLogOff = llLogOff;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Always the same view that was given to bind, not a new inflation.
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and the root is added below instead, so the returned
    // binding always wraps the layout's own root rather than the parent. With attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    // Order matters for the error: if textViewTest and llLogOff were both absent, textViewTest is
    // looked up first, so the exception names it and llLogOff is never searched.
    missingId: {
      id = R.id.viewLenguaje;
      // findChildViewById returns null when no view below rootView has this id, which sends
      // control to the error path.
      LinearLayout viewLenguaje = ViewBindings.findChildViewById(rootView, id);
      if (viewLenguaje == null) {
        break missingId;
      }

      id = R.id.textViewLanguage;
      TextView textViewLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textViewLanguage == null) {
        break missingId;
      }

      id = R.id.viewTest;
      LinearLayout viewTest = ViewBindings.findChildViewById(rootView, id);
      if (viewTest == null) {
        break missingId;
      }

      id = R.id.textViewTest;
      TextView textViewTest = ViewBindings.findChildViewById(rootView, id);
      if (textViewTest == null) {
        break missingId;
      }

      id = R.id.viewLog;
      LinearLayout viewLog = ViewBindings.findChildViewById(rootView, id);
      if (viewLog == null) {
        break missingId;
      }

      id = R.id.textViewLog;
      TextView textViewLog = ViewBindings.findChildViewById(rootView, id);
      if (textViewLog == null) {
        break missingId;
      }

      id = R.id.viewConexion;
      LinearLayout viewConexion = ViewBindings.findChildViewById(rootView, id);
      if (viewConexion == null) {
        break missingId;
      }

      id = R.id.textViewConnection;
      TextView textViewConnection = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnection == null) {
        break missingId;
      }

      id = R.id.viewAlarms;
      LinearLayout viewAlarms = ViewBindings.findChildViewById(rootView, id);
      if (viewAlarms == null) {
        break missingId;
      }

      id = R.id.textViewAlarm;
      TextView textViewAlarm = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlarm == null) {
        break missingId;
      }

      id = R.id.viewSeguridad;
      LinearLayout viewSeguridad = ViewBindings.findChildViewById(rootView, id);
      if (viewSeguridad == null) {
        break missingId;
      }

      id = R.id.textViewSecurity;
      TextView textViewSecurity = ViewBindings.findChildViewById(rootView, id);
      if (textViewSecurity == null) {
        break missingId;
      }

      id = R.id.viewSeguimiento;
      LinearLayout viewSeguimiento = ViewBindings.findChildViewById(rootView, id);
      if (viewSeguimiento == null) {
        break missingId;
      }

      id = R.id.textViewTracking;
      TextView textViewTracking = ViewBindings.findChildViewById(rootView, id);
      if (textViewTracking == null) {
        break missingId;
      }

      id = R.id.viewSuggestClient;
      LinearLayout viewSuggestClient = ViewBindings.findChildViewById(rootView, id);
      if (viewSuggestClient == null) {
        break missingId;
      }

      id = R.id.textViewSuggestClient;
      TextView textViewSuggestClient = ViewBindings.findChildViewById(rootView, id);
      if (textViewSuggestClient == null) {
        break missingId;
      }

      id = R.id.viewTerms;
      LinearLayout viewTerms = ViewBindings.findChildViewById(rootView, id);
      if (viewTerms == null) {
        break missingId;
      }

      id = R.id.textViewTerms;
      TextView textViewTerms = ViewBindings.findChildViewById(rootView, id);
      if (textViewTerms == null) {
        break missingId;
      }

      id = R.id.viewPanicBtn;
      LinearLayout viewPanicBtn = ViewBindings.findChildViewById(rootView, id);
      if (viewPanicBtn == null) {
        break missingId;
      }

      id = R.id.textViewPanicBtn;
      TextView textViewPanicBtn = ViewBindings.findChildViewById(rootView, id);
      if (textViewPanicBtn == null) {
        break missingId;
      }

      id = R.id.viewVersion;
      LinearLayout viewVersion = ViewBindings.findChildViewById(rootView, id);
      if (viewVersion == null) {
        break missingId;
      }

      // Last lookup; passing it means all twenty-two views were found and the constructor receives
      // no null.
      id = R.id.llLogOff;
      LinearLayout llLogOff = ViewBindings.findChildViewById(rootView, id);
      if (llLogOff == null) {
        break missingId;
      }

      // The cast assumes the root view is a RelativeLayout, as getRoot's return type promises; any
      // other root type throws ClassCastException here.
      return new SettingsBinding((RelativeLayout) rootView, viewLenguaje, textViewLanguage,
          viewTest, textViewTest, viewLog, textViewLog, viewConexion, textViewConnection,
          viewAlarms, textViewAlarm, viewSeguridad, textViewSecurity, viewSeguimiento,
          textViewTracking, viewSuggestClient, textViewSuggestClient, viewTerms, textViewTerms,
          viewPanicBtn, textViewPanicBtn, viewVersion, llLogOff);
    }
    // getResourceName gives the full resource name of the id, so the exception text identifies
    // which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
