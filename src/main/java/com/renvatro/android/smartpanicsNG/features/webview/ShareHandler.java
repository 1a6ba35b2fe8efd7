package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.R;

import y9.l_2;

/** Handler para cualquier entrada con el puro "share" o algo por el estilo */
public final class ShareHandler implements UrlHandler {

    private String url = "";

    @Override
    public boolean launch(Context context) {
        boolean ok = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.shareCompartir)));
            ok = true;
        } catch (Exception e) {
        }
        return ok;
    }

    @NonNull
    @Override
    public UrlHandler setUrl(@NonNull String urlRaw) {
        String scheme = "share://";
        String value = urlRaw;
        value = l_2.Q(value, scheme);
        value = l_2.p(value, "https//", "https://", false, 4, null);
        value = l_2.p(value, "http//", "http://", false, 4, null);
        url = value;
        return this;
    }
}
