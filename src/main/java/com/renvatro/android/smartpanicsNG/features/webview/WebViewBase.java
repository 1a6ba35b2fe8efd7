/*
 * Wraps a caller-supplied WebView so pages are shown inside the app and links leave it only
 * through a URL handler. The constructor turns on JavaScript, storage, file and geolocation
 * settings, then installs a client for navigation and a chrome client for permission and
 * file-chooser requests. Both clients share the outer state: the last loaded URL, a pending
 * file-chooser callback and a flag that controls when history is wiped. For a chosen file to reach
 * the page, the host Activity has to pass its activity results to onFileChooserResult.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.R;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

public final class WebViewBase {
    private final WebView webView;
    private final Activity activity;
    private final RelativeLayout container;
    private final TextView titleView;
    private final ImageView logoView;
    /**
     * Last URL given to loadPage; starts empty and is what gets launched in place of any
     * "whatsapp" link caught by the request-based override.
     */
    private String currentUrl;

	/**
	 * Page callback waiting for a file-chooser result; it is non-null only between
	 * onShowFileChooser and the matching onFileChooserResult.
	 */
	private ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Starts false, so the first page start wipes history; it goes false again whenever
     * about:blank becomes visible.
     */
    private boolean historyCleared;

    public WebViewBase(@NonNull WebView mWebView,
                       Activity activity,
                       RelativeLayout container,
                       TextView title,
                       ImageView logo) {
        this.webView = mWebView;
        this.activity = activity;
        this.container = container;
        this.titleView = title;
        this.logoView = logo;
        this.currentUrl = "";

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setGeolocationEnabled(true);

        mWebView.setWebViewClient(new MyAppWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // This chrome client is the last one set, so it is the one that answers geolocation,
        // camera or microphone, and file-chooser requests.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Always grant permission without persisting it
                callback.invoke(origin, true, false);
            }


            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The page gets the camera or microphone (webrtc) only once the user allows it.
                new androidx.appcompat.app.AlertDialog.Builder(webView.getContext())
                        .setMessage(R.string.web_permission_request)
                        .setPositiveButton(R.string.ok, (di, d) -> request.grant(request.getResources()))
                        .setNegativeButton(R.string.cancelar, (di, d) -> request.deny())
                        .show();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A previous request still waiting is answered with null before it is replaced, so
                // it is closed rather than left hanging.
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
                fileChooserCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                // The request code here must equal the one checked in onFileChooserResult, or the
                // result is ignored.
                try {
                    activity.startActivityForResult(intent, 8889745);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // Returning false tells WebView this callback will not be invoked, so it is
                    // dropped here too.
                    fileChooserCallback = null;
                    return false;
                }
            }
        });

    }

    public void onFileChooserResult(int requestCode, int resultCode, Intent data) {
		// Results for other requests of the host Activity pass through untouched.
		if (requestCode != 8889745) return;
		if (fileChooserCallback != null) {
			fileChooserCallback.onReceiveValue(
					WebChromeClient.FileChooserParams.parseResult(resultCode, data)
			);
		}
		// Cleared whether or not a callback was waiting, so the next chooser starts fresh.
		fileChooserCallback = null;
    }

    // ------------------------ Navegación ------------------------

    public void loadPage(@NonNull String url, @NonNull String titleOrNull) {
        // Stored before loading so the client's overrides can fall back to it during this
        // navigation.
        currentUrl = url;

        webView.loadUrl(url);

        if (titleView != null) titleView.setText(titleOrNull);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The factory picks a handler for the URL, and its launch result becomes the override's return
     * value.
     */
    private boolean launchUrl(String url) {
        UrlHandler h = UrlHandlerFactory.Companion.create(url);
        h.setUrl(url);
        return h.launch(webView.getContext());
    }

    public final class MyAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView,
                                                @NonNull WebResourceRequest request) {
            // Form links are reloaded in this WebView in trimmed form; returning true stops
            // WebView loading the original link.
            if (request.getUrl().toString().contains("forms.gle")) {
                loadPage(getUrlFormGoogle(request.getUrl().toString()), "");
            } else {
                // Any URL containing "whatsapp" is swapped for the current page's URL; when launch
                // returns false, WebView goes on loading the URL itself.
                return launchUrl(
                        (request.getUrl().toString().contains("whatsapp")) ? currentUrl :
                                request.getUrl().toString());
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView,
                                                @NonNull String url) {

            Log.d("HomeFragment", "shouldOverrideUrlLoading: " + url);

            // The string-based override treats forms.gle links the same way but has no "whatsapp"
            // swap.
            if (url.contains("forms.gle")) {
                loadPage(getUrlFormGoogle(url), "");
            } else {
                return launchUrl(url);
            }
            return true;
        }

        private String getUrlFormGoogle(String url) {
            String pattern = "https?://.*?viewform";
            MatchResult find = new Regex(pattern).find(url, 0);
            return find.getValue();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // A real page becoming visible shows the WebView and hides the container view passed
            // to the constructor.
            if (!"about:blank".equals(url)) {
                webView.setVisibility(View.VISIBLE);

                if (container != null) {
                    container.setVisibility(View.GONE);
                }

            } else {
                // Re-arms history clearing, so the next page started after about:blank wipes the
                // back stack.
                historyCleared = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The logo is visible only when there is history to go back to, which is checked after
            // each page finishes.
            if (!webView.canGoBack()) {
                if (logoView != null) logoView.setVisibility(View.INVISIBLE);
            } else {
                if (logoView != null) logoView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView webView,
                                  String mUrl,
                                  Bitmap drawable) {
            super.onPageStarted(webView, mUrl, drawable);
            // Runs once per arming: history is cleared, so the new page becomes the first entry,
            // and the logo is hidden to match.
            if (!historyCleared) {

                getWebView().clearHistory();
                historyCleared = true;
                if (logoView != null) logoView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler,
                                       SslError error) {

            String message;

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(view.getContext());
            message = view.getContext().getString(R.string.ssl_update);

            // Error codes not listed here keep the default ssl_update text as the message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = view.getContext().getString(R.string.ssl_invalid);
                    break;
                case SslError.SSL_EXPIRED:
                    message = view.getContext().getString(R.string.ssl_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = view.getContext().getString(R.string.ssl_idmismatch);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = view.getContext().getString(R.string.ssl_untrusted);
                    break;
            }
            // The accept-problem text is always appended, whichever message was chosen above.
            message += view.getContext().getString(R.string.ssl_accept_problem);

            builder.setTitle(view.getContext().getString(R.string.ssl_update));
            builder.setMessage(message);


            // The load stays paused until the user picks one button: continue calls proceed,
            // cancel calls cancel.
            builder.setPositiveButton(view.getContext().getString(R.string.ssl_continue), (di, d) -> handler.proceed());

            builder.setNegativeButton(view.getContext().getString(R.string.cancelar), (dialogInterface, i) -> handler.cancel());

            final Dialog dialog = builder.create();
            dialog.show();
        }
    }


}
