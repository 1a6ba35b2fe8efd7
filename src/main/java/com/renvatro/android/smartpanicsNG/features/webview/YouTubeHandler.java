package com.renvatro.android.smartpanicsNG.features.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/** Handler para cualquier entrada con la palabra "m.youtube". */
public final class YouTubeHandler implements UrlHandler {

    private String url = "";

    @Override
    public boolean launch(Context context) {
        final String videoId;
        // The id runs from just after the first "v=" to the next "&" or the end of the URL. For
        // example, "watch?v=abc123&t=5" gives "abc123". Without "v=" the id is null, and
        // concatenation puts the text "null" into the watch URL.
        final int start = url.indexOf("v=");
        if (start != -1) {
            final int end = url.indexOf("&", start);
            if (end != -1) {
                videoId = url.substring(start + 2, end);
            } else {
                videoId = url.substring(start + 2);
            }
        } else {
            videoId = null;
        }
        final String urlYe = "https://www.youtube.com/watch?v=" + videoId;
        boolean ok = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlYe));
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
