/*
 * Opens the stored URL in any app that accepts it, through an ACTION_VIEW intent.
 * UrlHandlerFactory routes WhatsApp links here. setUrl must be called before launch.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/** Handler para enlaces de WhatsApp ("wa.me" y "api.whatsapp.com"), abiertos con ACTION_VIEW */
public final class BrowserHandler implements UrlHandler {

    private String url = "";

    @Override
    public boolean launch(Context context) {
        Intent intent;
        // Stays false when startActivity throws, for example when no app handles the URI, so the
        // caller gets a result instead of an exception.
        boolean ok = false;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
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
