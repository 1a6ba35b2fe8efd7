/*
 * Looks up the account_modules views once by id and keeps them in public fields; bind fails on the
 * first missing view with its resource name, and the root must be a LinearLayout since it is cast
 * to one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.account_modules.
 */
public final class AccountModulesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnCerrarDatos;

  @NonNull
  public final TextView nombreCuentaText;

  @NonNull
  public final TextView tvAccountDisabled;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView modules;

  private AccountModulesBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnCerrarDatos,
      @NonNull TextView nombreCuentaText, @NonNull TextView tvAccountDisabled,
      @NonNull NestedScrollView scrollView, @NonNull RecyclerView modules) {
    this.rootView = rootView;
    this.btnCerrarDatos = btnCerrarDatos;
    this.nombreCuentaText = nombreCuentaText;
    this.tvAccountDisabled = tvAccountDisabled;
    this.scrollView = scrollView;
    this.modules = modules;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountModulesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to become layout params for, so
    // the caller must size the view when adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountModulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, then added by hand when asked, so the binding always wraps the
    // layout's own root, never the parent.
    View root = inflater.inflate(R.layout.account_modules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountModulesBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.btnCerrarDatos;
      // findChildViewById searches the root's descendants; views are looked up in field order, so
      // the error names the first one missing.
      ImageView btnCerrarDatos = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrarDatos == null) {
        break missingId;
      }

      id = R.id.nombreCuentaText;
      TextView nombreCuentaText = ViewBindings.findChildViewById(rootView, id);
      if (nombreCuentaText == null) {
        break missingId;
      }

      id = R.id.tvAccountDisabled;
      TextView tvAccountDisabled = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountDisabled == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.modules;
      RecyclerView modules = ViewBindings.findChildViewById(rootView, id);
      if (modules == null) {
        break missingId;
      }

      // Reached only when all five lookups found their view.
      return new AccountModulesBinding((LinearLayout) rootView, btnCerrarDatos, nombreCuentaText,
          tvAccountDisabled, scrollView, modules);
    }
    // getResourceName gives the id's full package:type/name, so the message names the view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
