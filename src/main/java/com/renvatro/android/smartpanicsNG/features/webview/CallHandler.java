/*
 * Places a phone call straight away with ACTION_CALL, and only when CALL_PHONE is already granted;
 * it never asks for the permission. The URL is kept exactly as given, so it must already carry the
 * tel: scheme for Uri.parse to build a callable URI.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;

/** Handler para cualquier entrada con el texto "tel:" */
public final class CallHandler implements UrlHandler {

    private String url = "";

    @Override
    public boolean launch(Context context) {
        boolean ok = false;
        try {
            // Without the permission this returns false, and WebViewBase then lets the WebView
            // load the link itself.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            ok = true;

        } catch (Exception e) {
        }
        return ok;
    }

    @NonNull
    @Override
    public UrlHandler setUrl(@NonNull String urlRaw) {
        url = urlRaw;
        return this;
    }
}
