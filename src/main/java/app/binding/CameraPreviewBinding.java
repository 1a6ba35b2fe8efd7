/*
 * Inflates a layout resource, or takes an already inflated view, and collects typed references to
 * a RelativeLayout, a TextView, an ImageView and a CameraX PreviewView under a FrameLayout root.
 * inflate builds the tree and hands it to bind, which builds the holder only after all four
 * lookups succeed and otherwise throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import views.ChildViewFinder;

public final class CameraPreviewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final TextView textView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final PreviewView previewView;

    private CameraPreviewBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout relativeLayout,
                                 @NonNull TextView textView, @NonNull ImageView imageView,
                                 @NonNull PreviewView previewView) {
        this.rootView = rootView;
        this.relativeLayout = relativeLayout;
        this.textView = textView;
        this.imageView = imageView;
        this.previewView = previewView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CameraPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here, so the inflated root itself is returned and a non-null
        // parent only supplies layout params; attaching is done by hand below.
        View root = inflater.inflate(2131558580, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CameraPreviewBinding bind(@NonNull View rootView) {
        // id always holds the lookup in progress, so the single throw reports the first view that
        // came back null; for example, if the RelativeLayout is found but the TextView is not, id
        // is 2131362580 at the throw.
        int id;
        id = 2131362369;
        RelativeLayout relativeLayout = (RelativeLayout) ChildViewFinder.findChildView(rootView, id);
        if (relativeLayout != null) {
            id = 2131362580;
            TextView textView = (TextView) ChildViewFinder.findChildView(rootView, id);
            if (textView != null) {
                id = 2131362975;
                ImageView imageView = (ImageView) ChildViewFinder.findChildView(rootView, id);
                if (imageView != null) {
                    id = 2131363449;
                    PreviewView previewView = (PreviewView) ChildViewFinder.findChildView(rootView, id);
                    if (previewView != null) {
                        // The root is cast only after all four children are found, so a root that
                        // is not a FrameLayout fails here with ClassCastException.
                        return new CameraPreviewBinding((FrameLayout) rootView, relativeLayout, textView, imageView, previewView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
