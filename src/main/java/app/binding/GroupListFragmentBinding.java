/*
 * Binds the four required views of the group list layout to typed final fields. inflate builds the
 * hierarchy and calls bind, which looks each id up under the root in order and builds an instance
 * only if all four are present; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.group_list_fragment. loading_overlay, group_list_retry and
 * row_button keep the literal ids the fragment looks up.
 */
public final class GroupListFragmentBinding implements ViewBinding {
  /**
   * Cast from the View passed to bind, so the layout root must be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cvVerMapa;

  @NonNull
  public final CardView cvAddMember;

  /**
   * listDispositivos is a ListView, so its rows come through a ListAdapter rather than a
   * RecyclerView adapter.
   */
  @NonNull
  public final ListView listDispositivos;

  @NonNull
  public final AppCompatButton btnUpdateList;

  /**
   * The two CardView parameters are adjacent, so bind must pass cvVerMapa before cvAddMember or
   * the fields would be swapped with no compile error.
   */
  private GroupListFragmentBinding(@NonNull RelativeLayout rootView, @NonNull CardView cvVerMapa,
      @NonNull CardView cvAddMember, @NonNull ListView listDispositivos,
      @NonNull AppCompatButton btnUpdateList) {
    this.rootView = rootView;
    this.cvVerMapa = cvVerMapa;
    this.cvAddMember = cvAddMember;
    this.listDispositivos = listDispositivos;
    this.btnUpdateList = btnUpdateList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the returned View the layout root; when parent is given, it still
    // supplies that root's LayoutParams.
    View root = inflater.inflate(R.layout.group_list_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupListFragmentBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.cvVerMapa;
      // If cvVerMapa is found but cvAddMember is not, the break at the second check leaves id as
      // R.id.cvAddMember for the message.
      CardView cvVerMapa = ViewBindings.findChildViewById(rootView, id);
      if (cvVerMapa == null) {
        break missingId;
      }

      id = R.id.cvAddMember;
      CardView cvAddMember = ViewBindings.findChildViewById(rootView, id);
      if (cvAddMember == null) {
        break missingId;
      }

      id = R.id.listDispositivos;
      ListView listDispositivos = ViewBindings.findChildViewById(rootView, id);
      if (listDispositivos == null) {
        break missingId;
      }

      id = R.id.btnUpdateList;
      AppCompatButton btnUpdateList = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateList == null) {
        break missingId;
      }

      // This runs only when all four lookups succeed.
      return new GroupListFragmentBinding((RelativeLayout) rootView, cvVerMapa, cvAddMember,
          listDispositivos, btnUpdateList);
    }
    // Converts the numeric id to a readable resource name, and only the first missing id is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
