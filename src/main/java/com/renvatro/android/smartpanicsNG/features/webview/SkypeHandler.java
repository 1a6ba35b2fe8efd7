package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import kotlin.text.StringsKt;

/** Handler para cualquier entrada con la palabra "skype". */
public final class SkypeHandler implements UrlHandler {

    private String url = "";

    @Override
    public boolean launch(Context context) {
        boolean ok = false;
        try {
            Intent skypeIntent = new Intent(Intent.ACTION_VIEW);
            skypeIntent.setData(Uri.parse("skype:" + url));
            context.startActivity(skypeIntent);
            ok = true;
        } catch (Exception e) {
        }
        return ok;
    }

    @NonNull
    @Override
    public UrlHandler setUrl(@NonNull String urlRaw) {
        String scheme = "skype://";
        String value = urlRaw;
        value = StringsKt.removePrefix(value, scheme);
        url = value;
        return this;
    }
}
