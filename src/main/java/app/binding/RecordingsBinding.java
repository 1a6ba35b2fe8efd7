/*
 * Holds typed references for the recordings layout under a RelativeLayout root. The views are a
 * close image, two labels, a SwipeRefreshLayout, two RecyclerViews, a retry area with its button,
 * and a loading layout. Construction goes from inflate to bind to the private constructor. bind
 * checks all nine ids in declaration order and gives up at the first miss. The caller configures
 * the RecyclerViews and decides which of the lists, the retry area and loading are visible.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.recordings.
 */
public final class RecordingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnCerrar;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView labelAccount;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * listRealizadas and listGrabadas are two separate RecyclerViews in one layout, both required,
   * each found by its own id.
   */
  @NonNull
  public final RecyclerView listRealizadas;

  @NonNull
  public final RecyclerView listGrabadas;

  @NonNull
  public final RelativeLayout reintentarLayout;

  @NonNull
  public final AppCompatButton reintentarButton;

  /**
   * loading is the last id checked, so it is reported only when every other view was found.
   */
  @NonNull
  public final RelativeLayout loading;

  /**
   * Parameter order must match the argument order at the end of bind. The two RecyclerViews and
   * the two RelativeLayouts share types, so swapping them would compile and bind the wrong views.
   */
  private RecordingsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnCerrar,
      @NonNull TextView textTitle, @NonNull TextView labelAccount,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull RecyclerView listRealizadas,
      @NonNull RecyclerView listGrabadas, @NonNull RelativeLayout reintentarLayout,
      @NonNull AppCompatButton reintentarButton, @NonNull RelativeLayout loading) {
    this.rootView = rootView;
    this.btnCerrar = btnCerrar;
    this.textTitle = textTitle;
    this.labelAccount = labelAccount;
    this.swipeContainer = swipeContainer;
    this.listRealizadas = listRealizadas;
    this.listGrabadas = listGrabadas;
    this.reintentarLayout = reintentarLayout;
    this.reintentarButton = reintentarButton;
    this.loading = loading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies the root's layout params here. Attaching is a separate step, so bind runs on
    // the root whether or not it was added.
    View root = inflater.inflate(R.layout.recordings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingsBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.btnCerrar;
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

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // findChildViewById is generic in its return type. A view with this id but another class
      // therefore fails with ClassCastException at this assignment rather than returning null.
      id = R.id.listRealizadas;
      RecyclerView listRealizadas = ViewBindings.findChildViewById(rootView, id);
      if (listRealizadas == null) {
        break missingId;
      }

      id = R.id.listGrabadas;
      RecyclerView listGrabadas = ViewBindings.findChildViewById(rootView, id);
      if (listGrabadas == null) {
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

      id = R.id.loading;
      RelativeLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      return new RecordingsBinding((RelativeLayout) rootView, btnCerrar, textTitle, labelAccount,
          swipeContainer, listRealizadas, listGrabadas, reintentarLayout, reintentarButton, loading);
    }
    // getResourceName needs the id to exist in rootView's resources; otherwise
    // Resources.NotFoundException replaces the intended message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
