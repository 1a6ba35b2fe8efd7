/*
 * Sends the mailto: URL as the data of an ACTION_SENDTO intent, wrapped in a chooser titled "Send
 * email". The user picks the mail app each time.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/** Handler para cualquier entrada con el texto "mailto:". */
public final class EmailHandler implements UrlHandler {

    private String url = "";

    @Override
    public boolean launch(Context context) {
        boolean ok = false;
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            context.startActivity(Intent.createChooser(intent, "Send email"));
            ok = true;
        } catch (Exception e) {
        }
        // False only when startActivity threw, for example when the chooser could not be started.
        return ok;
    }

    @NonNull
    @Override
    public UrlHandler setUrl(@NonNull String urlRaw) {
        url = urlRaw;
        return this;
    }
}
