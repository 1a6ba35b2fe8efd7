/*
 * Picks the UrlHandler for a URL by testing substrings in a fixed order and returning the first
 * match, or a NoOpHandler when nothing matches. The static Companion instance is the only way in.
 * create only chooses the type, so the caller must still pass the URL to setUrl before calling
 * launch.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import androidx.annotation.NonNull;

/**
 * Factoría simple de {@link UrlHandler} que devuelve la instancia adecuada
 * según el contenido del <i>scheme</i> o dominio.
 */
public final class UrlHandlerFactory {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Crea el handler más específico para la URL recibida.
         *
         * @return Instancia de {@link UrlHandler}, nunca {@code null}.
         */
        @NonNull
        public UrlHandler create(@NonNull String url) {
            if (url.contains("tel://")) {
                return new DialHandler();
            }
            if (url.contains("wa.me")) {
                return new BrowserHandler();
            }
            if (url.contains("api.whatsapp.com")) {
                return new BrowserHandler();
            }
            if (url.contains("share://")) {
                return new ShareHandler();
            }
            if (url.contains("skype")) {
                return new SkypeHandler();
            }
            if (url.contains("maps")) {
                return new MapsHandler();
            }
            if (url.contains("intent://m.youtube")) {
                return new YouTubeHandler();
            }
            if (url.contains("mailto:")) {
                return new EmailHandler();
            }
            if (url.contains("tel:")) {
                return new CallHandler();
            }
            return new NoOpHandler();
        }
    }
}
