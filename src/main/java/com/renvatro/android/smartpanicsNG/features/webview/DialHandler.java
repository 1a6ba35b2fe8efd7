package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/** Handler para cualquier entrada con el puro "tel://" o algo por el estilo */
public final class DialHandler implements UrlHandler {

    private String url = "";

    @Override
    public boolean launch(Context context) {
        boolean ok = false;
        try {
            // ACTION_DIAL needs no permission, unlike CallHandler's ACTION_CALL.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));
            ok = true;
        } catch (Exception e) {
        }
        return ok;
    }

    @NonNull
    @Override
    public UrlHandler setUrl(@NonNull String urlRaw) {
        String scheme = "tel://";
        String value = urlRaw;
        value = value.replace(scheme, "");
        url = value;
        return this;
    }
}
