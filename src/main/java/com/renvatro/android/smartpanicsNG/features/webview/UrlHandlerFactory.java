package com.renvatro.android.smartpanicsNG.features.webview;

import androidx.annotation.NonNull;

import y9.l_2;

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
            if (l_2.u(url, "tel://", false, 2, null)) {
                return new DialHandler();
            }
            if (l_2.u(url, "wa.me", false, 2, null)) {
                return new BrowserHandler();
            }
            if (l_2.u(url, "api.whatsapp.com", false, 2, null)) {
                return new BrowserHandler();
            }
            if (l_2.u(url, "share://", false, 2, null)) {
                return new ShareHandler();
            }
            if (l_2.u(url, "skype", false, 2, null)) {
                return new SkypeHandler();
            }
            if (l_2.u(url, "maps", false, 2, null)) {
                return new MapsHandler();
            }
            if (l_2.u(url, "intent://m.youtube", false, 2, null)) {
                return new YouTubeHandler();
            }
            if (l_2.u(url, "mailto:", false, 2, null)) {
                return new EmailHandler();
            }
            if (l_2.u(url, "tel:", false, 2, null)) {
                return new CallHandler();
            }
            return new NoOpHandler();
        }
    }
}
