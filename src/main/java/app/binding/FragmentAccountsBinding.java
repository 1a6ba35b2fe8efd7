/*
 * Gives typed, non-null references to the accounts fragment's views, so callers skip repeated id
 * lookups and casts. A caller either inflates the layout through one of the two inflate overloads
 * or passes an already inflated root to bind. Both paths end in bind, which resolves every
 * required id in a fixed order and hands the results to the private constructor. If any id cannot
 * be found, no instance is created and a NullPointerException naming the first missing resource is
 * thrown. A finished binding never changes: its fields are final and all point into the hierarchy
 * that getRoot returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.fragment_accounts. The account list sits in ll_accounts; a picked
 * account's screens go to flPrincipalContent inside flDataAccount, and the account modules open
 * theirs in viewpager_layout.
 */
public final class FragmentAccountsBinding implements ViewBinding {
  /**
   * The root of the bound hierarchy is kept private and exposed only through getRoot. bind casts
   * it to RelativeLayout, so a layout whose top element has any other type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is final and set once by the constructor. Its value comes from a
   * lookup that bind has already checked against null, which is why the NonNull annotations hold.
   */
  @NonNull
  public final RelativeLayout rlAccounts;

  @NonNull
  public final ImageView ivFiltroOrden;

  @NonNull
  public final CardView cvLocking;

  @NonNull
  public final ImageView ivLocking;

  @NonNull
  public final CardView cvFilter;

  @NonNull
  public final ImageView ivCerrarFiltro;

  @NonNull
  public final LinearLayout filtroOrden;

  /**
   * rbFiltroNombre and rbFiltroFecha are assigned as AppCompatRadioButton, so the layout must
   * declare those ids with that class or a subclass. A type mismatch shows up as a
   * ClassCastException inside bind, not as a null.
   */
  @NonNull
  public final AppCompatRadioButton rbFiltroNombre;

  @NonNull
  public final AppCompatRadioButton rbFiltroFecha;

  @NonNull
  public final LinearLayout filtroCandado;

  @NonNull
  public final ImageView ivCandadoCerrado;

  @NonNull
  public final ImageView ivCandadoAbierto;

  @NonNull
  public final LinearLayout llOpsWarning;

  /**
   * swipeContainer and rvCuentas are each looked up from the root on their own. bind only requires
   * that both ids exist somewhere under the root; it does not check how they are nested.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final RecyclerView rvCuentas;

  @NonNull
  public final RelativeLayout reintentarLayout;

  @NonNull
  public final AppCompatButton reintentarButton;

  @NonNull
  public final RelativeLayout rlInfoAccount;

  @NonNull
  public final LinearLayout llInfoAccount;

  @NonNull
  public final ImageView btnCerrarInfo;

  @NonNull
  public final TextView labelAccount;

  @NonNull
  public final TextView labelAddress;

  @NonNull
  public final TextView labelEvent;

  /**
   * btnDatosCuenta is typed LinearLayout and btnComandos CardView, so code using them gets
   * container and View methods and no Button-specific ones.
   */
  @NonNull
  public final LinearLayout btnDatosCuenta;

  @NonNull
  public final CardView btnComandos;

  @NonNull
  public final LinearLayout llComandoEnviado;

  @NonNull
  public final ImageView btnHistorialComandosEnviados;

  @NonNull
  public final ImageView btnHistorialEventos;

  /**
   * flDataAccount is the last lookup in bind, so it is reported as missing only when every earlier
   * id resolved.
   */
  @NonNull
  public final FrameLayout flDataAccount;

  /**
   * The constructor is private, so instances come only from bind, which guarantees that every
   * argument is non-null. Many parameters share a type, so the argument order in bind's final call
   * must match this list exactly: a swapped pair would still compile but store the wrong views.
   */
  private FragmentAccountsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlAccounts, @NonNull ImageView ivFiltroOrden,
      @NonNull CardView cvLocking, @NonNull ImageView ivLocking, @NonNull CardView cvFilter,
      @NonNull ImageView ivCerrarFiltro, @NonNull LinearLayout filtroOrden,
      @NonNull AppCompatRadioButton rbFiltroNombre, @NonNull AppCompatRadioButton rbFiltroFecha,
      @NonNull LinearLayout filtroCandado, @NonNull ImageView ivCandadoCerrado,
      @NonNull ImageView ivCandadoAbierto, @NonNull LinearLayout llOpsWarning,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull RecyclerView rvCuentas,
      @NonNull RelativeLayout reintentarLayout, @NonNull AppCompatButton reintentarButton,
      @NonNull RelativeLayout rlInfoAccount, @NonNull LinearLayout llInfoAccount,
      @NonNull ImageView btnCerrarInfo, @NonNull TextView labelAccount,
      @NonNull TextView labelAddress, @NonNull TextView labelEvent,
      @NonNull LinearLayout btnDatosCuenta, @NonNull CardView btnComandos,
      @NonNull LinearLayout llComandoEnviado, @NonNull ImageView btnHistorialComandosEnviados,
      @NonNull ImageView btnHistorialEventos, @NonNull FrameLayout flDataAccount) {
    // These are plain stores with no copying or checking; all validation happens in bind before
    // this constructor runs.
    this.rootView = rootView;
    this.rlAccounts = rlAccounts;
    this.ivFiltroOrden = ivFiltroOrden;
    this.cvLocking = cvLocking;
    this.ivLocking = ivLocking;
    this.cvFilter = cvFilter;
    this.ivCerrarFiltro = ivCerrarFiltro;
    this.filtroOrden = filtroOrden;
    this.rbFiltroNombre = rbFiltroNombre;
    this.rbFiltroFecha = rbFiltroFecha;
    this.filtroCandado = filtroCandado;
    this.ivCandadoCerrado = ivCandadoCerrado;
    this.ivCandadoAbierto = ivCandadoAbierto;
    this.llOpsWarning = llOpsWarning;
    this.swipeContainer = swipeContainer;
    this.rvCuentas = rvCuentas;
    this.reintentarLayout = reintentarLayout;
    this.reintentarButton = reintentarButton;
    this.rlInfoAccount = rlInfoAccount;
    this.llInfoAccount = llInfoAccount;
    this.btnCerrarInfo = btnCerrarInfo;
    this.labelAccount = labelAccount;
    this.labelAddress = labelAddress;
    this.labelEvent = labelEvent;
    this.btnDatosCuenta = btnDatosCuenta;
    this.btnComandos = btnComandos;
    this.llComandoEnviado = llComandoEnviado;
    this.btnHistorialComandosEnviados = btnHistorialComandosEnviados;
    this.btnHistorialEventos = btnHistorialEventos;
    this.flDataAccount = flDataAccount;
  }

  /**
   * This narrows ViewBinding's View return type to RelativeLayout and returns the same instance
   * that bind received, so callers can add it to a container without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes get no parent to build LayoutParams from, and
   * nothing is attached. The caller must add getRoot to a container itself.
   */
  @NonNull
  public static FragmentAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the returned View the layout's own root rather than
    // parent. If parent is given, it still supplies the LayoutParams built from the root's layout_
    // attributes.
    View root = inflater.inflate(R.layout.fragment_accounts, parent, false);
    // Attaching by hand afterwards keeps root pointing at the layout root. When attachToParent is
    // true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a missing id fails the same way whether the caller inflated
    // the layout or bound an existing view.
    return bind(root);
  }

  /**
   * Accepts any hierarchy whose ids and view types match this layout, such as a root inflated
   * elsewhere from R.layout.fragment_accounts.
   */
  @NonNull
  public static FragmentAccountsBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.rlAccounts;
      // Each lookup searches the descendants of rootView for the id. For example, if rlAccounts
      // resolves but ivFiltroOrden does not, the second check breaks with id equal to
      // R.id.ivFiltroOrden, and the thrown message names that resource.
      RelativeLayout rlAccounts = ViewBindings.findChildViewById(rootView, id);
      if (rlAccounts == null) {
        break missingId;
      }

      id = R.id.ivFiltroOrden;
      ImageView ivFiltroOrden = ViewBindings.findChildViewById(rootView, id);
      if (ivFiltroOrden == null) {
        break missingId;
      }

      id = R.id.cvLocking;
      CardView cvLocking = ViewBindings.findChildViewById(rootView, id);
      if (cvLocking == null) {
        break missingId;
      }

      id = R.id.ivLocking;
      ImageView ivLocking = ViewBindings.findChildViewById(rootView, id);
      if (ivLocking == null) {
        break missingId;
      }

      id = R.id.cvFilter;
      CardView cvFilter = ViewBindings.findChildViewById(rootView, id);
      if (cvFilter == null) {
        break missingId;
      }

      id = R.id.ivCerrarFiltro;
      ImageView ivCerrarFiltro = ViewBindings.findChildViewById(rootView, id);
      if (ivCerrarFiltro == null) {
        break missingId;
      }

      id = R.id.filtroOrden;
      LinearLayout filtroOrden = ViewBindings.findChildViewById(rootView, id);
      if (filtroOrden == null) {
        break missingId;
      }

      id = R.id.rbFiltroNombre;
      AppCompatRadioButton rbFiltroNombre = ViewBindings.findChildViewById(rootView, id);
      if (rbFiltroNombre == null) {
        break missingId;
      }

      id = R.id.rbFiltroFecha;
      AppCompatRadioButton rbFiltroFecha = ViewBindings.findChildViewById(rootView, id);
      if (rbFiltroFecha == null) {
        break missingId;
      }

      id = R.id.filtroCandado;
      LinearLayout filtroCandado = ViewBindings.findChildViewById(rootView, id);
      if (filtroCandado == null) {
        break missingId;
      }

      id = R.id.ivCandadoCerrado;
      ImageView ivCandadoCerrado = ViewBindings.findChildViewById(rootView, id);
      if (ivCandadoCerrado == null) {
        break missingId;
      }

      id = R.id.ivCandadoAbierto;
      ImageView ivCandadoAbierto = ViewBindings.findChildViewById(rootView, id);
      if (ivCandadoAbierto == null) {
        break missingId;
      }

      id = R.id.llOpsWarning;
      LinearLayout llOpsWarning = ViewBindings.findChildViewById(rootView, id);
      if (llOpsWarning == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.rvCuentas;
      RecyclerView rvCuentas = ViewBindings.findChildViewById(rootView, id);
      if (rvCuentas == null) {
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

      id = R.id.rlInfoAccount;
      RelativeLayout rlInfoAccount = ViewBindings.findChildViewById(rootView, id);
      if (rlInfoAccount == null) {
        break missingId;
      }

      id = R.id.llInfoAccount;
      LinearLayout llInfoAccount = ViewBindings.findChildViewById(rootView, id);
      if (llInfoAccount == null) {
        break missingId;
      }

      id = R.id.btnCerrarInfo;
      ImageView btnCerrarInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrarInfo == null) {
        break missingId;
      }

      id = R.id.labelAccount;
      TextView labelAccount = ViewBindings.findChildViewById(rootView, id);
      if (labelAccount == null) {
        break missingId;
      }

      id = R.id.labelAddress;
      TextView labelAddress = ViewBindings.findChildViewById(rootView, id);
      if (labelAddress == null) {
        break missingId;
      }

      id = R.id.labelEvent;
      TextView labelEvent = ViewBindings.findChildViewById(rootView, id);
      if (labelEvent == null) {
        break missingId;
      }

      id = R.id.btnDatosCuenta;
      LinearLayout btnDatosCuenta = ViewBindings.findChildViewById(rootView, id);
      if (btnDatosCuenta == null) {
        break missingId;
      }

      id = R.id.btnComandos;
      CardView btnComandos = ViewBindings.findChildViewById(rootView, id);
      if (btnComandos == null) {
        break missingId;
      }

      id = R.id.llComandoEnviado;
      LinearLayout llComandoEnviado = ViewBindings.findChildViewById(rootView, id);
      if (llComandoEnviado == null) {
        break missingId;
      }

      id = R.id.btnHistorialComandosEnviados;
      ImageView btnHistorialComandosEnviados = ViewBindings.findChildViewById(rootView, id);
      if (btnHistorialComandosEnviados == null) {
        break missingId;
      }

      id = R.id.btnHistorialEventos;
      ImageView btnHistorialEventos = ViewBindings.findChildViewById(rootView, id);
      if (btnHistorialEventos == null) {
        break missingId;
      }

      id = R.id.flDataAccount;
      FrameLayout flDataAccount = ViewBindings.findChildViewById(rootView, id);
      if (flDataAccount == null) {
        break missingId;
      }

      // This is reached only after all 29 lookups succeed. The root itself is never looked up,
      // only cast, so its type is checked only at this point.
      return new FragmentAccountsBinding((RelativeLayout) rootView, rlAccounts, ivFiltroOrden,
          cvLocking, ivLocking, cvFilter, ivCerrarFiltro, filtroOrden, rbFiltroNombre,
          rbFiltroFecha, filtroCandado, ivCandadoCerrado, ivCandadoAbierto, llOpsWarning,
          swipeContainer, rvCuentas, reintentarLayout, reintentarButton, rlInfoAccount,
          llInfoAccount, btnCerrarInfo, labelAccount, labelAddress, labelEvent, btnDatosCuenta,
          btnComandos, llComandoEnviado, btnHistorialComandosEnviados, btnHistorialEventos,
          flDataAccount);
    }
    // Turns the numeric id into its full package:type/entry resource name so the message can be
    // read. If the id is not in rootView's resources, getResourceName throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, because lookups after the failing one never ran.
    // Several absent views therefore surface one at a time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
