/*
 * Shows a remote landing page inside a WebView and routes the user onward based on a
 * configuration/login response fetched from the server. The page reports back through a JavaScript
 * bridge registered as "Android". A reported success posts the request again through tryConnect,
 * and LoginCallback routes the response to one of four places: another landing URL, the terms
 * screen, home, or the second connection step. onCreate must inflate the binding and compute
 * landingUrl before initViews, which assigns webView and then calls setupWebView to start the
 * first load. landingUrl, webView, the two loading layouts and the subscription container are
 * shared by these steps.
 */
package com.renvatro.android.smartpanicsNG.features.connection

import api.ApiClient
import app.binding.WebPageBinding
import app.request.ConfigPoster
import auth.AuthProvider
import base.BaseActivity
import callbacks.ApiCallback
import license.LicenseManager
import payload.ApiRequest
import permissions.AccessGate
import permissions.AlarmCallbacks
import permissions.DeviceInfo
import login.LoginResponse
import io.reactivex.disposables.CompositeDisposable as CallTracker
import ui.viewextensions.setGone

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.Language
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.renvatro.android.smartpanicsNG.features.settings.SeguridadFragment

import java.io.UnsupportedEncodingException
import java.util.Date

class ConnectionLandingPageActivity : BaseActivity(), AlarmCallbacks {
    /**
     * Static-style entry points so LoginCallback, a non-inner nested class, can reach private
     * members of a given activity instance.
     */
    companion object {
        private val TAG: String = "@-" + ConnectionLandingPageActivity::class.java.getSimpleName()

        val logTag: String
            get() {
                return TAG
            }

        /**
         * Throws if called before initViews has assigned the lateinit webView.
         */
        fun getWebView(activity: ConnectionLandingPageActivity): WebView {
            return activity.webView
        }

        fun openLanding(
            activity: ConnectionLandingPageActivity,
            loginResponse: LoginResponse
        ) {
            activity.handleLanding(loginResponse)
        }

        fun openHomeFlow(
            activity: ConnectionLandingPageActivity,
            loginResponse: LoginResponse
        ) {
            activity.handleHomeResponse(loginResponse)
        }

        fun setLoadingVisible(activity: ConnectionLandingPageActivity, visible: Boolean) {
            activity.setLoadingVisibility(visible)
        }

        fun loadLandingUrl(activity: ConnectionLandingPageActivity) {
            // Both loaders read the same landingUrl and fail with a NullPointerException if it is
            // still null, so they are only valid after onCreate has set it.
            activity.webView.loadUrl(activity.landingUrl!!)
        }

        fun loadStartUrl(activity: ConnectionLandingPageActivity) {
            activity.webView.loadUrl(activity.landingUrl!!)
        }

        fun getLoadingLayout(activity: ConnectionLandingPageActivity): RelativeLayout? {
            return activity.loadingLayout
        }
    }

    private lateinit var binding: WebPageBinding
    private lateinit var webView: WebView
    /**
     * Starts as the intent extra or "about:blank", gains a cache-busting and translation suffix in
     * onCreate, and may later be replaced by a landing URL from the server.
     */
    private var landingUrl: String? = null
    private var loadingOverlay: RelativeLayout? = null
    private var loadingLayout: RelativeLayout? = null
    /**
     * Holds every in-flight LoginCallback so onDestroy can dispose them, which keeps callbacks
     * from touching a destroyed activity.
     */
    private val subscriptions: CallTracker = CallTracker()

    /**
     * Accepts only http or https in any letter case; null input, a URL without a scheme, or any
     * other scheme returns false.
     */
    private fun isWebUrl(url: String?): Boolean {
        if (url == null) return false
        val scheme = Uri.parse(url).getScheme() ?: return false
        return scheme.equals("https", ignoreCase = true) || scheme.equals("http", ignoreCase = true)
    }

    /**
     * Builds a fragment of the form "#googtrans(xx|xx)" from the part of the language code before
     * the first dash, for example "es-AR" gives pieces ["es","AR"] and "#googtrans(es|es)". A null
     * language yields an empty suffix. The code must contain at least one non-empty piece, because
     * pieces[0] is read without a check.
     */
    private fun buildTranslateCode(userProfile: Language?): String {
        if (userProfile == null) return ""

        // language code without the region part, trailing empty pieces dropped
        val pieces: Array<String> = Regex("-").split(userProfile.code, 0)
            .dropLastWhile { it.length == 0 }
            .toTypedArray()
        return String.format("#googtrans(%1\$s|%1\$s)", pieces[0])
    }

    private fun goToHome() {
        // The access check is only taken when the stored pin flag is the string "true", this is
        // the first app start, and the device reports itself secure; in every other case control
        // falls through to the direct start below.
        if (RenvaTroApplication.mAppGlobalData.getPin() != null && RenvaTroApplication.mAppGlobalData.getPin() == "true") {
            if (RenvaTroApplication.Companion.instance.appStarts == 1 && SeguridadFragment.isDeviceSecure(this)) {
                Log.d(TAG, "Intent to loginActivity")
                // Navigation is deferred until the gate answers. If access is denied, nothing
                // happens and this activity stays open.
                AccessGate.check(this, object : AccessGate.AccessCallback {
                    override fun onGranted() {
                        val intent = Intent(this@ConnectionLandingPageActivity, HomeActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra("no_countdown", false)

                        startActivity(intent)
                        finish()
                    }

                    override fun onDenied() {
                    }
                })
                // This return keeps the direct navigation below from also running while the gate
                // is pending.
                return
            }
        }

        Log.d(TAG, "Intent to HomeActivity")
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun goToSecondStep() {
        val intent = Intent(this, ConnectionSecondStepActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun goToTerms() {
        val intent = Intent(this, TermsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("config", true)
        startActivity(intent)
        finish()
    }

    /**
     * Takes over the web view only when the response carries a non-empty mobile landing URL;
     * otherwise the flow moves to the second step. config() is assumed non-null.
     */
    private fun handleLanding(loginResponse: LoginResponse) {
        if (loginResponse.config()!!.landingMobileUrl != null && loginResponse.config()!!.landingMobileUrl.length > 0) {
            val url = loginResponse.config()!!.landingMobileUrl
            val pDialogCacheMLF: String = this.getString(R.string.p_dialog_cache_mlf_url)
            // Shows the error dialog instead of loading when the cache resource string is anything
            // other than "not_set", or when the URL equals the one already shown, so the same page
            // is never reloaded in a loop.
            if (!pDialogCacheMLF.contentEquals("not_set") || this.landingUrl == url) {
                showErrorDialog()
                return
            }
            this.landingUrl = url

            val this_ = this
            // The load is posted to the UI thread because this method is reached from a network
            // callback.
            runOnUiThread(Runnable { loadLandingUrl(this_) })
            return
        }
        this.goToSecondStep()
    }

    private fun handleHomeResponse(loginResponse: LoginResponse) {
        // The user counts as registered only if the user object exists and both nombre and
        // telefono are non-empty.
        val shouldGoHome = loginResponse.user() != null && loginResponse.user()!!.nombre
            .length != 0 && loginResponse.user()!!.telefono.length != 0
        if (shouldGoHome) {
            // The second argument is true on every start except the first one.
            RenvaTroApplication.Companion.instance.setLoginResponse(
                loginResponse,
                RenvaTroApplication.Companion.instance.appStarts != 1
            )
            // A valid license routes to the terms screen with the "config" extra instead of home.
            if (LicenseManager.isValid()) {
                goToTerms()
                return
            }

            goToHome()
        } else {
            goToSecondStep()
        }
    }

    private fun setupWebView() {
        // Clearing the cache here and setting LOAD_NO_CACHE below make every visit fetch the page
        // fresh.
        webView.clearCache(true)
        // JavaScript must stay enabled, because the page signals load, success and error through
        // the "Android" bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setAllowContentAccess(true)
        webView.getSettings().setDatabaseEnabled(true)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setAllowFileAccess(false)
        webView.setWebViewClient(object : MyAppWebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The view is made visible only when progress has reached 100, which avoids
                // showing a partially loaded page after an intermediate finish callback.
                if (ConnectionLandingPageActivity.Companion.getWebView(this@ConnectionLandingPageActivity).getProgress() == 100) {
                    ConnectionLandingPageActivity.Companion.getWebView(this@ConnectionLandingPageActivity)
                        .setVisibility(View.VISIBLE)
                }
            }
        })
        webView.setWebChromeClient(WebChromeClient())
        webView.addJavascriptInterface(JavascriptBridge(this), "Android")
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        val this_ = this
        // Called from initViews on the UI thread, so runOnUiThread runs the load immediately
        // instead of queuing it.
        this.runOnUiThread(Runnable { loadStartUrl(this_) })
    }

    private fun showErrorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.p_mobile_not_available)
        builder.setMessage(R.string.p_mobile_not_available_content)
        builder.setIcon(R.drawable.ic_error_outline_black_36dp)
        builder.setPositiveButton(R.string.ok,
            DialogInterface.OnClickListener { di: DialogInterface?, i: Int ->
                di!!.cancel()
            })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * This does nothing while loadingOverlay is null, for example before initViews has looked it
     * up.
     */
    private fun setLoadingVisibility(isVisible: Boolean) {
        if (this.loadingOverlay != null) {
            this.loadingOverlay!!.visibility = (if (isVisible) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Posts a fresh configuration request with a default ApiRequest body. The loading flag
     * controls whether the overlay is shown now and hidden again on success.
     */
    public fun tryConnect(loading: Boolean) {
        Log.d(TAG, "tryConn, loading visible " + loading)
        if (loading) {
            setLoadingVisibility(true)
        }

        val appContext = this
        val loginCallback: LoginCallback = LoginCallback(loading, appContext)
        // Registering the callback ties its lifetime to this activity; the CompositeDisposable
        // container requires it to be disposable, and it is disposed in onDestroy.
        this.subscriptions.add(loginCallback)

        val poster = ConfigPoster(ApiClient.getInstance(), AuthProvider.getInstance())
        val body = ApiRequest()
        Log.d(TAG, "login body2:\n" + body)
        poster.setPayload(body)
        poster.execute(loginCallback)
    }

    protected fun initViews() {
        // The binding must already exist, so this has to follow the inflate call in onCreate.
        setContentView(binding.getRootView())
        val versionView = binding.subtitleText
        val bottomLabel = binding.footer
        versionView.setText(this.getString(R.string.activity_landing_page_back) + " V")
        loadingOverlay = findViewById<View?>(R.id.loadingOverlay) as RelativeLayout?
        webView = binding.webView
        if ("".startsWith("MiMuni")) {
            bottomLabel.setGone()
        }
        val retryButton = findViewById<View?>(R.id.btnRefreshLandingPage)
        retryButton!!.setOnClickListener(View.OnClickListener { tryConnect(true) })

        val backButton = findViewById<View?>(R.id.mLandingBack)
        // The header back button calls the base implementation and leaves the screen, bypassing
        // the override below, which only walks the web history.
        backButton!!.setOnClickListener(View.OnClickListener { super.onBackPressed() })

        // webView must be assigned before this call, because setupWebView configures it and starts
        // the first load.
        setupWebView()
        loadingLayout = findViewById<View?>(R.id.landingProgressLayout) as RelativeLayout?
    }


    override fun onRefresh() {
        applyBackground()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    /**
     * With no web history this does nothing, so system back never leaves the screen; the header
     * button is the way out.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var _tmp: String? = null
        binding = WebPageBinding.inflate(getLayoutInflater())
        // A missing or non-web landingUrl extra falls back to "about:blank".
        if (getIntent().hasExtra("landingUrl") && isWebUrl(getIntent().getStringExtra("landingUrl"))) {
            _tmp = getIntent().getStringExtra("landingUrl")
        } else {
            _tmp = "about:blank"
        }

        landingUrl = _tmp
        try {
            // If encoding fails, _tmp becomes null, and the concatenation below then appends the
            // literal text "null".
            _tmp = buildTranslateCode(RenvaTroApplication.Companion.instance.appLanguage)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            _tmp = null
        }

        val str = _tmp
        // The current time in milliseconds is appended as "&_dc=" to defeat caching, followed by
        // the translation fragment. A URL from the extra therefore gets "&_dc=" plus the time
        // plus, for Spanish, "#googtrans(es|es)".
        landingUrl = landingUrl + "&_dc=" + Date().getTime() + str
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        var tag: String = TAG
        Log.d(tag, "landing url: " + landingUrl)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        applyBackground()
    }

    /**
     * This runs on every resume and refresh, so it rebuilds the header image each time rather than
     * adding to the old one.
     */
    override fun applyBackground() {
        var color = 0
        val mainAlarmLayout = findViewById<View?>(R.id.alarmCustomLayout) as RelativeLayout?
        this.headerView = findViewById<View?>(R.id.alarmLayout)
        if (mainAlarmLayout != null && this.headerView != null) {
            val primaryImageBackground = RenvaTroApplication.Companion.instance.getBackgroundImage()
            if (primaryImageBackground != null) {
                mainAlarmLayout.setBackgroundDrawable(primaryImageBackground)
            }

            val bottomImage = RenvaTroApplication.Companion.instance.getSignImage()
            if (bottomImage != null) {
                // The sign image is applied after the primary background and therefore replaces it
                // when both exist.
                mainAlarmLayout.setBackgroundDrawable(bottomImage)
            }

            // Only when neither image exists does the layout get the built-in panic background
            // and, below, the built-in logo as its header.
            if (primaryImageBackground == null && bottomImage == null) {
                color = R.drawable.background_panic
                mainAlarmLayout.setBackgroundResource(color)
            }

            var alarmBmpHeader: Bitmap? = null
            if (primaryImageBackground == null && bottomImage == null) {
                color = R.drawable.img_renvatro_48dp
                alarmBmpHeader = (ContextCompat.getDrawable(this, color) as BitmapDrawable?)!!.getBitmap()
            } else {
                // A null logo here means no header image is added.
                alarmBmpHeader = RenvaTroApplication.Companion.instance.getLogoImage()
            }

            // The previous header image is removed first so that repeated calls do not stack
            // images.
            if (this.headerImage != null) {
                mainAlarmLayout.removeView(this.headerImage)
                this.headerImage = null
            }

            if (alarmBmpHeader != null) {
                this.headerImage = ImageView(this)
                // The width and height of -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                val layoutParamsHeader = RelativeLayout.LayoutParams(-1, -2)

                val size = Point()
                this.getWindowManager().getDefaultDisplay().getSize(size)
                val isCompact = DeviceInfo.isCompactScreen(size.y, size.x)
                layoutParamsHeader.addRule(RelativeLayout.CENTER_HORIZONTAL)
                layoutParamsHeader.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                // Compact screens get fixed pixel sizes, and the alarm header view is pushed down
                // 120 px to clear the image.
                if (isCompact) {
                    layoutParamsHeader.topMargin = 10
                    layoutParamsHeader.width = 180
                    layoutParamsHeader.height = 100
                    val headerView1 = this.headerView
                    if (headerView1 != null) {
                        val layoutParamsMain = headerView1.getLayoutParams() as RelativeLayout.LayoutParams
                        layoutParamsMain.topMargin = 120
                        headerView1.setLayoutParams(layoutParamsMain)
                    }
                } else {
                    layoutParamsHeader.topMargin = 20
                    // 90 dp is converted to pixels; at a density of 2.0 that is 180 px.
                    layoutParamsHeader.height =
                        (90 * this.getResources().getDisplayMetrics().density).toInt()
                }

                this.headerImage!!.setScaleType(ImageView.ScaleType.FIT_CENTER)
                this.headerImage!!.setImageBitmap(alarmBmpHeader)
                this.headerImage!!.setLayoutParams(layoutParamsHeader)
                // Inserting at index 0 draws the image behind the layout's other children.
                mainAlarmLayout.addView(this.headerImage, 0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending login callbacks so a late response cannot navigate from a destroyed
        // activity.
        subscriptions.clear()
    }

    /**
     * Both overloads return false, so the WebView loads every URL itself instead of handing it to
     * another app.
     */
    open inner class MyAppWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            setLoadingVisible(this@ConnectionLandingPageActivity, false)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The overlay is shown on every page start and hidden on every finish, including
            // redirects and in-page navigations.
            setLoadingVisible(this@ConnectionLandingPageActivity, true)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            var _tmp: Int = error.getPrimaryError()
            val ab = AlertDialog.Builder(this@ConnectionLandingPageActivity)
            var message: String = this@ConnectionLandingPageActivity.getString(R.string.p_cert_error)
            // Error codes other than the four handled keep the generic certificate message. The
            // general explanatory text is appended in all cases.
            when (_tmp) {
                SslError.SSL_NOTYETVALID -> message =
                    this@ConnectionLandingPageActivity.getString(R.string.p_cert_error_notyetvalid)
                SslError.SSL_EXPIRED -> message =
                    this@ConnectionLandingPageActivity.getString(R.string.p_cert_error_expired)
                SslError.SSL_IDMISMATCH -> message =
                    this@ConnectionLandingPageActivity.getString(R.string.p_cert_error_idmismatch)
                SslError.SSL_UNTRUSTED -> message =
                    this@ConnectionLandingPageActivity.getString(R.string.p_cert_error_untrusted)
            }

            message =
                message + this@ConnectionLandingPageActivity.getString(R.string.p_cert_error_general)
            ab.setTitle(this@ConnectionLandingPageActivity.getString(R.string.p_cert_error))
            ab.setMessage(message)
            // The dialog is the only path that completes the handler: continue proceeds with the
            // load, and cancel aborts it.
            ab.setPositiveButton(this@ConnectionLandingPageActivity.getString(R.string.p_continue),
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    handler.proceed()
                })
            ab.setNegativeButton(this@ConnectionLandingPageActivity.getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    handler.cancel()
                })
            val dialog = ab.create()
            dialog.show()
        }
    }

    /**
     * These methods are called by page JavaScript on a WebView background thread, not the UI
     * thread.
     */
    internal inner class JavascriptBridge(context: Context) {
        private val context: Context

        init {
            this.context = context
        }

        @JavascriptInterface
        fun webViewLoaded() {
            var i: String? = logTag
            Log.d(i, "webViewLoaded: ")
            val loadingLayout = ConnectionLandingPageActivity.Companion.getLoadingLayout(
                this@ConnectionLandingPageActivity
            )
            // The view change is posted to the UI thread because views may only be touched there.
            this@ConnectionLandingPageActivity.runOnUiThread(Runnable {
                loadingLayout?.visibility = View.GONE
            })
        }

        @JavascriptInterface
        fun webViewSuccess() {
            Log.d(logTag, "webViewSuccess: ")
            Toast.makeText(
                this@ConnectionLandingPageActivity,
                R.string.p_mobile_panic_sent,
                Toast.LENGTH_SHORT
            ).show()

            // A reported success triggers a new configuration request without the overlay, and its
            // response decides where the user goes next.
            this@ConnectionLandingPageActivity.tryConnect(false)
        }

        @JavascriptInterface
        fun webViewError() {
            Log.d(logTag, "webViewError: ")

            Toast.makeText(
                this@ConnectionLandingPageActivity,
                R.string.p_mobile_panic_send_fail,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    internal class LoginCallback(
        private val showLoading: Boolean,
        private val activity: ConnectionLandingPageActivity
    ) : ApiCallback<LoginResponse>() {
        /**
         * The response is stored globally before routing. A next step of exactly "LANDING" loads a
         * new landing URL, while any other value or null goes through the home flow.
         */
        override fun onSuccess(loginResponse: LoginResponse) {
            if (this.showLoading) {
                setLoadingVisible(this.activity, false)
            }

            RenvaTroApplication.mAppConfigData.setLoginResponse(loginResponse)
            if ((loginResponse.nextStep() != null) && (loginResponse.nextStep() == "LANDING")) {
                openLanding(this.activity, loginResponse)
                return
            }

            openHomeFlow(this.activity, loginResponse)
        }

        override fun onComplete() {
        }

        /**
         * The overlay is hidden even when the request was started without it, and the failure is
         * shown as a long toast.
         */
        override fun onError(th: Throwable) {
            th.printStackTrace()
            setLoadingVisible(this.activity, false)

            val appContext = this.activity
            Toast.makeText(appContext, this.activity.getResources()
                .getString(R.string.p_not_reached_security_server), Toast.LENGTH_LONG).show()
        }
    }
}
