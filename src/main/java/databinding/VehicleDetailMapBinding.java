/*
 * Gives typed access to the vehicle route map screen. The views include the map card, the close
 * button, the date range texts and start button, an info row with a seek bar and position text,
 * playback cards, and a loading overlay. bind resolves all fifteen children in a fixed order and
 * stores them in final fields, so the screen code never needs null checks on them. The first
 * absent id ends binding with a NullPointerException that carries that id's resource name. inflate
 * inflates detached and attaches by hand when asked, so bind always starts from the layout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.vehicle_detail_map.
 */
public final class VehicleDetailMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cvMapa;

  @NonNull
  public final ImageView btnCerrar;

  @NonNull
  public final TextView tvFechas;

  @NonNull
  public final LinearLayout llMenuConf;

  @NonNull
  public final TextView fromDateButton;

  @NonNull
  public final TextView toDateButton;

  @NonNull
  public final CardView btnComenzar;

  @NonNull
  public final LinearLayout llInfo;

  @NonNull
  public final AppCompatSeekBar seekBarDistance;

  @NonNull
  public final TextView positionIndexText;

  @NonNull
  public final CardView btnPlay;

  @NonNull
  public final CardView btnPause;

  @NonNull
  public final CardView btnAllPositions;

  @NonNull
  public final CardView btnInfo;

  @NonNull
  public final RelativeLayout loading;

  /**
   * Private, with fifteen non-null views after the root. Adding a view to the layout means adding
   * a parameter here, a field, and a lookup in bind, in the same order.
   */
  private VehicleDetailMapBinding(@NonNull RelativeLayout rootView, @NonNull CardView cvMapa,
      @NonNull ImageView btnCerrar, @NonNull TextView tvFechas, @NonNull LinearLayout llMenuConf,
      @NonNull TextView fromDateButton, @NonNull TextView toDateButton,
      @NonNull CardView btnComenzar, @NonNull LinearLayout llInfo,
      @NonNull AppCompatSeekBar seekBarDistance, @NonNull TextView positionIndexText,
      @NonNull CardView btnPlay, @NonNull CardView btnPause, @NonNull CardView btnAllPositions,
      @NonNull CardView btnInfo, @NonNull RelativeLayout loading) {
    this.rootView = rootView;
    this.cvMapa = cvMapa;
    this.btnCerrar = btnCerrar;
    this.tvFechas = tvFechas;
    this.llMenuConf = llMenuConf;
    this.fromDateButton = fromDateButton;
    this.toDateButton = toDateButton;
    this.btnComenzar = btnComenzar;
    this.llInfo = llInfo;
    this.seekBarDistance = seekBarDistance;
    this.positionIndexText = positionIndexText;
    this.btnPlay = btnPlay;
    this.btnPause = btnPause;
    this.btnAllPositions = btnAllPositions;
    this.btnInfo = btnInfo;
    this.loading = loading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleDetailMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not turned into LayoutParams. The caller
    // supplies those when it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleDetailMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the return value as the layout root. inflate with attach set to true
    // would return the parent instead.
    View root = inflater.inflate(R.layout.vehicle_detail_map, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here before any
      // binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleDetailMapBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    // Lookups follow the field order, and each one overwrites id before testing its result. The id
    // left after a break is the first view that was not found.
    missingId: {
      id = R.id.cvMapa;
      CardView cvMapa = ViewBindings.findChildViewById(rootView, id);
      if (cvMapa == null) {
        break missingId;
      }

      id = R.id.btnCerrar;
      ImageView btnCerrar = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrar == null) {
        break missingId;
      }

      // For example, if tvFechas is absent, cvMapa and btnCerrar have already been found, id is
      // R.id.tvFechas at the break, and the exception names tvFechas. Later views such as btnPlay
      // are never looked up.
      id = R.id.tvFechas;
      TextView tvFechas = ViewBindings.findChildViewById(rootView, id);
      if (tvFechas == null) {
        break missingId;
      }

      id = R.id.llMenuConf;
      LinearLayout llMenuConf = ViewBindings.findChildViewById(rootView, id);
      if (llMenuConf == null) {
        break missingId;
      }

      id = R.id.fromDateButton;
      TextView fromDateButton = ViewBindings.findChildViewById(rootView, id);
      if (fromDateButton == null) {
        break missingId;
      }

      id = R.id.toDateButton;
      TextView toDateButton = ViewBindings.findChildViewById(rootView, id);
      if (toDateButton == null) {
        break missingId;
      }

      id = R.id.btnComenzar;
      CardView btnComenzar = ViewBindings.findChildViewById(rootView, id);
      if (btnComenzar == null) {
        break missingId;
      }

      id = R.id.llInfo;
      LinearLayout llInfo = ViewBindings.findChildViewById(rootView, id);
      if (llInfo == null) {
        break missingId;
      }

      // seekBarDistance must be an AppCompatSeekBar in the layout. findChildViewById returns it
      // under the declared type, so another widget type with this id fails with ClassCastException
      // rather than with the missing-view error.
      id = R.id.seekBarDistance;
      AppCompatSeekBar seekBarDistance = ViewBindings.findChildViewById(rootView, id);
      if (seekBarDistance == null) {
        break missingId;
      }

      id = R.id.positionIndexText;
      TextView positionIndexText = ViewBindings.findChildViewById(rootView, id);
      if (positionIndexText == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      CardView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnPause;
      CardView btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btnAllPositions;
      CardView btnAllPositions = ViewBindings.findChildViewById(rootView, id);
      if (btnAllPositions == null) {
        break missingId;
      }

      id = R.id.btnInfo;
      CardView btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      // loading is the last required view. Only after it is found do all sixteen references exist
      // together.
      id = R.id.loading;
      RelativeLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // Every reference passed here is non-null, because any null would have left the block first.
      return new VehicleDetailMapBinding((RelativeLayout) rootView, cvMapa, btnCerrar, tvFechas,
          llMenuConf, fromDateButton, toDateButton, btnComenzar, llInfo, seekBarDistance,
          positionIndexText, btnPlay, btnPause, btnAllPositions, btnInfo, loading);
    }
    // getResourceName turns the numeric id into its "package:type/entry" form, so the message
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
