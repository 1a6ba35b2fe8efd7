/*
 * The factory's fallback when no pattern matches: it ignores the URL, and launch always returns
 * false, so the WebView loads the page itself.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;

import androidx.annotation.NonNull;

public final class NoOpHandler implements UrlHandler {

    @Override
    public boolean launch(Context context) {
        return false;
    }

    @NonNull
    @Override
    public UrlHandler setUrl(@NonNull String urlRaw) {
        return this;
    }
}
