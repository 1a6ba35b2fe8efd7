/*
 * setUrl returns a non-null handler, so a caller can write setUrl(url).launch(context) in one
 * expression.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A link the page wants opened outside the WebView: setUrl takes the link as the page gave it,
 * launch starts the matching intent and says whether it did (false lets the WebView load it).
 */
public interface UrlHandler {

    boolean launch(Context context);

    @NonNull
    UrlHandler setUrl(@NonNull String urlRaw);
}
