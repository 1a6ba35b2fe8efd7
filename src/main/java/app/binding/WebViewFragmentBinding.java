/*
 * Holds typed references to the web_view_fragment layout: its RelativeLayout root, the ImageView
 * ivBack and the WebView fraAlertsWebview. inflate creates the tree detached, attaches it to
 * parent only on request, and passes the root to bind. bind finds ivBack first and
 * fraAlertsWebview second. It throws a NullPointerException naming the first of them that is
 * absent, so a layout missing both reports ivBack.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.web_view_fragment.
 */
public final class WebViewFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final WebView fraAlertsWebview;

  private WebViewFragmentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBack,
      @NonNull WebView fraAlertsWebview) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.fraAlertsWebview = fraAlertsWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation lets parent supply layout params without bind receiving the parent;
    // attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.web_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewFragmentBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.fraAlertsWebview;
      WebView fraAlertsWebview = ViewBindings.findChildViewById(rootView, id);
      if (fraAlertsWebview == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; a root of another type fails with
      // ClassCastException.
      return new WebViewFragmentBinding((RelativeLayout) rootView, ivBack, fraAlertsWebview);
    }
    // The message carries the resource name of the id that was last assigned, which is the one
    // whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
