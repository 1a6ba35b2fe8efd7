package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for androidx.databinding:viewbinding (served only by Google's repository): the
 * interface every binding class implements.
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
