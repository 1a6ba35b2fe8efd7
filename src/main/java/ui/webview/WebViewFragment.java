/*
 * Displays a web page inside a WebView for a URL handed in through the fragment arguments.
 * onCreate reads the URL. onViewCreated builds the WebViewBase helper around the WebView, loading
 * overlay and back icon, then loads the URL with a query suffix from ServerUrls appended. A URL
 * that passes the validity check is reported through AlertSender and opened, while an invalid one
 * only shows a toast. The back icon steps back in the WebView's history when there is any.
 */
package ui.webview;

import alerts.AlertSender;

import permissions.ServerUrls;

import ui.viewextensions.ViewExtensionsKt;

import app.binding.WebViewFragmentBinding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.webview.WebViewBase;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public final class WebViewFragment extends Fragment {

    public static final Companion Companion = new Companion();
    private static final String TAG = WebViewFragment.class.getSimpleName();
    private String url;
    private WebViewBase webViewBase;
    private RelativeLayout viewLoading;
    private ImageView ivBack;

    private WebViewFragmentBinding binding;

    /** Used when the fragment manager restores the fragment; the URL comes back from the arguments. */
    public WebViewFragment() {
    }

    /**
     * Stores the URL in the arguments as well as the field, so a fragment re-created through the
     * empty constructor gets it back in onCreate.
     */
    public WebViewFragment(@NonNull String mURL) {
        this.url = mURL;
        Bundle args = new Bundle();
        args.putString("urlWebView", mURL);
        setArguments(args);
    }

    /**
     * A URL passes only if java.net.URL can parse it, URLUtil accepts it and Patterns.WEB_URL
     * matches the whole string. A parse failure leaves the result false.
     */
    private boolean isValidWebUrl(@NonNull String mURL) {
        boolean isValid = false;
        try {
            new URL(mURL);
            isValid = URLUtil.isValidUrl(mURL) && Patterns.WEB_URL.matcher(mURL).matches();
        } catch (MalformedURLException e) {
            // Do nothing
        }
        return isValid;
    }

    private void loadUrl(@NonNull String mURL) {
        if (isValidWebUrl(mURL)) {
            new AlertSender().send("OPEN URL: " + mURL);
            webViewBase.loadPage(mURL, "");
        } else {
            Toast.makeText(getContext(), R.string.invalid_url, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = WebViewFragmentBinding.inflate(inflater,container,false);
        return binding.getRoot();
    }

    private static void goBackIfPossible(WebView webView, View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final WebView webView = binding.fraAlertsWebview;
        viewLoading = view.findViewById(R.id.view_loading);

        ivBack = binding.ivBack;
        ViewExtensionsKt.setVisible(viewLoading);
        ivBack.setOnClickListener(v -> goBackIfPossible(webView, v));

        // setMixedContentMode is looked up and invoked by reflection to put the WebView in mixed
        // content compatibility mode. Any failure is logged and the page still loads.
        try {
            Method method = WebSettings.class.getMethod("setMixedContentMode", int.class);
            if(method == null){
                Log.e("WebSettings", "Error getting setMixedContentMode method");
            }else{
                method.invoke(webView.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
            }
        }catch (Exception e){
            Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
        }

        TextView tvTitle = view.findViewById(R.id.tv_title);

        // webViewBase must exist before loadUrl, which calls into it.
        webViewBase = new WebViewBase(webView, requireActivity(), viewLoading, null, ivBack);
        // The flag passed is true only when the URL has no '?' yet, and false for a URL that
        // already has one. The suffix is appended before validation, so the combined string is
        // what gets checked.
        loadUrl(url + ServerUrls.getQuerySuffix(!url.contains("?")));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "@_ onCreate WebView Fragment");
        Bundle args = getArguments();
        // When getArguments() returns a bundle, url is replaced by its "urlWebView" entry. If that key is
        // absent, url becomes an empty string, which fails validation and shows the invalid-URL
        // toast.
        if (args != null) url = args.getString("urlWebView", "");
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
