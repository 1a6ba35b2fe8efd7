/*
 * Shares a link as plain text through the system chooser. setUrl stores the cleaned link and must
 * run before launch, which reports whether the chooser started.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.R;

import kotlin.text.StringsKt;

/** Handler para cualquier entrada con el puro "share" o algo por el estilo */
public final class ShareHandler implements UrlHandler {

    private String url = "";

    @Override
    public boolean launch(Context context) {
        boolean ok = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        // Any exception from starting the chooser leaves ok false instead of propagating to the
        // caller.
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
        value = StringsKt.removePrefix(value, scheme);
        value = value.replace("https//", "https://");
        value = value.replace("http//", "http://");
        url = value;
        return this;
    }
}
