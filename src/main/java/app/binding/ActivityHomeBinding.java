/*
 * Inflates or wraps the activity_home layout and holds final, typed references to its root and to
 * 34 views found beneath it. Both inflate overloads end in bind. bind looks each id up in a fixed
 * order and throws at the first one that is absent; otherwise it passes every view to the private
 * constructor. So a returned instance always has every reference set, and getRoot returns the same
 * root view that bind received. The class keeps no other state, and each call to bind builds a new
 * instance.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;

import app.R;

/**
 * Typed references for R.layout.activity_home. The pager's id is vp1, which GroupMapFragment looks
 * up in the activity.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to RelativeLayout; it is private, so callers reach it only
   * through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is final and set once by the private constructor, which only bind calls
   * after every lookup has succeeded, so none of them can be null on a returned instance.
   */
  @NonNull
  public final ImageView buttonNavView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivTracking;

  @NonNull
  public final ImageView ivTrackingDistance;

  @NonNull
  public final ImageView ivBluetooth;

  @NonNull
  public final LinearLayout llNotifCenter;

  @NonNull
  public final ImageView imgNotifCenter;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 vpAdsBanner;

  /**
   * Filled from the lookup of R.id.vp1, not from an id named after the field, so renaming this
   * field does not change which view is bound.
   */
  @NonNull
  public final CustomSwipeViewPager viewPager;

  @NonNull
  public final FrameLayout flFunciones;

  @NonNull
  public final LinearLayout footerCustom;

  @NonNull
  public final LinearLayout llMenuH;

  @NonNull
  public final ImageView btnCerrar;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTel;

  @NonNull
  public final LinearLayout llAdditionalMainFunction;

  @NonNull
  public final ImageView ivAdditionalMainFunction;

  @NonNull
  public final TextView tvAdditionalMainFunction;

  @NonNull
  public final LinearLayout llServicioTecnico;

  @NonNull
  public final TextView tvServicioTecnico;

  @NonNull
  public final LinearLayout llComandos;

  @NonNull
  public final TextView tvComandos;

  @NonNull
  public final LinearLayout llConfig;

  @NonNull
  public final LinearLayout layoutTrackingOptions;

  @NonNull
  public final LinearLayout llTrackOptHide;

  @NonNull
  public final SwitchCompat btnHideMode;

  @NonNull
  public final CardView btnUpdatePos;

  @NonNull
  public final RelativeLayout rlTerms;

  @NonNull
  public final TextView tvLicense;

  @NonNull
  public final CardView btnCancel;

  @NonNull
  public final CardView btnOk;

  @NonNull
  public final LinearLayout llProgress;

  /**
   * Arguments are positional and many share a type (ImageView, TextView, LinearLayout, CardView),
   * so a swapped pair such as btnCancel and btnOk still compiles and binds the wrong views; the
   * order here must match the call at the end of bind.
   */
  private ActivityHomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView buttonNavView,
      @NonNull TextView tvTitle, @NonNull ImageView ivTracking,
      @NonNull ImageView ivTrackingDistance, @NonNull ImageView ivBluetooth,
      @NonNull LinearLayout llNotifCenter, @NonNull ImageView imgNotifCenter,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 vpAdsBanner,
      @NonNull CustomSwipeViewPager viewPager, @NonNull FrameLayout flFunciones,
      @NonNull LinearLayout footerCustom, @NonNull LinearLayout llMenuH,
      @NonNull ImageView btnCerrar, @NonNull ImageView ivImage, @NonNull TextView tvName,
      @NonNull TextView tvTel, @NonNull LinearLayout llAdditionalMainFunction,
      @NonNull ImageView ivAdditionalMainFunction, @NonNull TextView tvAdditionalMainFunction,
      @NonNull LinearLayout llServicioTecnico, @NonNull TextView tvServicioTecnico,
      @NonNull LinearLayout llComandos, @NonNull TextView tvComandos,
      @NonNull LinearLayout llConfig, @NonNull LinearLayout layoutTrackingOptions,
      @NonNull LinearLayout llTrackOptHide, @NonNull SwitchCompat btnHideMode,
      @NonNull CardView btnUpdatePos, @NonNull RelativeLayout rlTerms, @NonNull TextView tvLicense,
      @NonNull CardView btnCancel, @NonNull CardView btnOk, @NonNull LinearLayout llProgress) {
    this.rootView = rootView;
    this.buttonNavView = buttonNavView;
    this.tvTitle = tvTitle;
    this.ivTracking = ivTracking;
    this.ivTrackingDistance = ivTrackingDistance;
    this.ivBluetooth = ivBluetooth;
    this.llNotifCenter = llNotifCenter;
    this.imgNotifCenter = imgNotifCenter;
    this.tabLayout = tabLayout;
    this.vpAdsBanner = vpAdsBanner;
    this.viewPager = viewPager;
    this.flFunciones = flFunciones;
    this.footerCustom = footerCustom;
    this.llMenuH = llMenuH;
    this.btnCerrar = btnCerrar;
    this.ivImage = ivImage;
    this.tvName = tvName;
    this.tvTel = tvTel;
    this.llAdditionalMainFunction = llAdditionalMainFunction;
    this.ivAdditionalMainFunction = ivAdditionalMainFunction;
    this.tvAdditionalMainFunction = tvAdditionalMainFunction;
    this.llServicioTecnico = llServicioTecnico;
    this.tvServicioTecnico = tvServicioTecnico;
    this.llComandos = llComandos;
    this.tvComandos = tvComandos;
    this.llConfig = llConfig;
    this.layoutTrackingOptions = layoutTrackingOptions;
    this.llTrackOptHide = llTrackOptHide;
    this.btnHideMode = btnHideMode;
    this.btnUpdatePos = btnUpdatePos;
    this.rlTerms = rlTerms;
    this.tvLicense = tvLicense;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.llProgress = llProgress;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the inflated root gets no layout params from a parent and
   * is left unattached.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced for addView;
   * when it is false, parent may be null.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true the inflater would return the parent
    // rather than the layout's own root, and bind needs that root to find the children and cast it
    // to RelativeLayout. A non-null parent still supplies layout params for the root during
    // inflation.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // Adding the view after inflation keeps the layout params produced above and gives the same
      // result as attaching during inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup's view type is taken from the variable it is assigned to, so a view with a
   * matching id but an incompatible class fails with ClassCastException at that assignment rather
   * than with the missing-view error.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    // A labelled block lets every miss jump straight to the throw below and skip the constructor,
    // because the only normal exit from the block is the return.
    missingId: {
      id = R.id.buttonNavView;
      ImageView buttonNavView = ViewBindings.findChildViewById(rootView, id);
      if (buttonNavView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.ivTracking;
      ImageView ivTracking = ViewBindings.findChildViewById(rootView, id);
      if (ivTracking == null) {
        break missingId;
      }

      id = R.id.ivTrackingDistance;
      ImageView ivTrackingDistance = ViewBindings.findChildViewById(rootView, id);
      if (ivTrackingDistance == null) {
        break missingId;
      }

      id = R.id.ivBluetooth;
      ImageView ivBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetooth == null) {
        break missingId;
      }

      id = R.id.llNotifCenter;
      LinearLayout llNotifCenter = ViewBindings.findChildViewById(rootView, id);
      if (llNotifCenter == null) {
        break missingId;
      }

      id = R.id.imgNotifCenter;
      ImageView imgNotifCenter = ViewBindings.findChildViewById(rootView, id);
      if (imgNotifCenter == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.vpAdsBanner;
      ViewPager2 vpAdsBanner = ViewBindings.findChildViewById(rootView, id);
      if (vpAdsBanner == null) {
        break missingId;
      }

      // This lookup fills the viewPager field, so the id and the field name differ only at this
      // step.
      id = R.id.vp1;
      CustomSwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.flFunciones;
      FrameLayout flFunciones = ViewBindings.findChildViewById(rootView, id);
      if (flFunciones == null) {
        break missingId;
      }

      id = R.id.footerCustom;
      LinearLayout footerCustom = ViewBindings.findChildViewById(rootView, id);
      if (footerCustom == null) {
        break missingId;
      }

      id = R.id.llMenuH;
      LinearLayout llMenuH = ViewBindings.findChildViewById(rootView, id);
      if (llMenuH == null) {
        break missingId;
      }

      id = R.id.btnCerrar;
      ImageView btnCerrar = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrar == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvTel;
      TextView tvTel = ViewBindings.findChildViewById(rootView, id);
      if (tvTel == null) {
        break missingId;
      }

      id = R.id.llAdditionalMainFunction;
      LinearLayout llAdditionalMainFunction = ViewBindings.findChildViewById(rootView, id);
      if (llAdditionalMainFunction == null) {
        break missingId;
      }

      id = R.id.ivAdditionalMainFunction;
      ImageView ivAdditionalMainFunction = ViewBindings.findChildViewById(rootView, id);
      if (ivAdditionalMainFunction == null) {
        break missingId;
      }

      id = R.id.tvAdditionalMainFunction;
      TextView tvAdditionalMainFunction = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalMainFunction == null) {
        break missingId;
      }

      id = R.id.llServicioTecnico;
      LinearLayout llServicioTecnico = ViewBindings.findChildViewById(rootView, id);
      if (llServicioTecnico == null) {
        break missingId;
      }

      id = R.id.tvServicioTecnico;
      TextView tvServicioTecnico = ViewBindings.findChildViewById(rootView, id);
      if (tvServicioTecnico == null) {
        break missingId;
      }

      id = R.id.llComandos;
      LinearLayout llComandos = ViewBindings.findChildViewById(rootView, id);
      if (llComandos == null) {
        break missingId;
      }

      id = R.id.tvComandos;
      TextView tvComandos = ViewBindings.findChildViewById(rootView, id);
      if (tvComandos == null) {
        break missingId;
      }

      id = R.id.llConfig;
      LinearLayout llConfig = ViewBindings.findChildViewById(rootView, id);
      if (llConfig == null) {
        break missingId;
      }

      id = R.id.layoutTrackingOptions;
      LinearLayout layoutTrackingOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutTrackingOptions == null) {
        break missingId;
      }

      id = R.id.llTrackOptHide;
      LinearLayout llTrackOptHide = ViewBindings.findChildViewById(rootView, id);
      if (llTrackOptHide == null) {
        break missingId;
      }

      id = R.id.btnHideMode;
      SwitchCompat btnHideMode = ViewBindings.findChildViewById(rootView, id);
      if (btnHideMode == null) {
        break missingId;
      }

      id = R.id.btnUpdatePos;
      CardView btnUpdatePos = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdatePos == null) {
        break missingId;
      }

      id = R.id.rlTerms;
      RelativeLayout rlTerms = ViewBindings.findChildViewById(rootView, id);
      if (rlTerms == null) {
        break missingId;
      }

      id = R.id.tvLicense;
      TextView tvLicense = ViewBindings.findChildViewById(rootView, id);
      if (tvLicense == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      CardView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      CardView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.llProgress;
      LinearLayout llProgress = ViewBindings.findChildViewById(rootView, id);
      if (llProgress == null) {
        break missingId;
      }

      // The cast runs only after all 34 children are found, so a missing child is reported before
      // a root of the wrong type; a root that is not a RelativeLayout throws ClassCastException
      // here.
      return new ActivityHomeBinding((RelativeLayout) rootView, buttonNavView, tvTitle, ivTracking,
          ivTrackingDistance, ivBluetooth, llNotifCenter, imgNotifCenter, tabLayout, vpAdsBanner,
          viewPager, flFunciones, footerCustom, llMenuH, btnCerrar, ivImage, tvName, tvTel,
          llAdditionalMainFunction, ivAdditionalMainFunction, tvAdditionalMainFunction,
          llServicioTecnico, tvServicioTecnico, llComandos, tvComandos, llConfig,
          layoutTrackingOptions, llTrackOptHide, btnHideMode, btnUpdatePos, rlTerms, tvLicense,
          btnCancel, btnOk, llProgress);
    }
    // Worked case: if tvName is found but tvTel is not, id still holds R.id.tvTel and the message
    // ends in id/tvTel. llProgress is never checked, so it is not reported even if it is also
    // missing. getResourceName returns the name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resolved name, so the error shows which view is missing
    // rather than a bare integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
