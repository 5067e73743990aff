/*
 * Drives a WebView's navigation and page events. The constructor configures settings, the user
 * agent and cookies. Page callbacks show and hide a progress indicator and forward each event to
 * the optional listener. urlLoading decides, for each requested URL, whether the WebView loads it
 * or an outside app handles it. Intent-style URIs are parsed and started, with doFallback trying a
 * fallback URL and then goMarket. tel, mailto and market links open in outside apps,
 * closeEmptyPopup loads a fixed page into a popup that never loaded one, and the error callbacks
 * swap the page for the bundled error page.
 */
package com.kt.ktmyr.Util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.kt.ktmyr.Common.Constants
import com.kt.ktmyr.Controller.ProgressController
import com.kt.ktmyr.MainActivity
import com.kt.ktmyr.MyWebViewClientInterface
import com.xshield.dc

import java.net.URISyntaxException
import java.util.Locale

class MyWebViewClient(view: WebView, myWebViewClientInterface: MyWebViewClientInterface?, activity: AppCompatActivity) :
    WebViewClient() {
    val TAG = dc.`ʎ̏͌ʓ`(-448463126)

    val INTENT_URI_START = dc.`ȒƏˎ͌`(-871498731)
    val NAVER_APP_LOGIN_URI_START = dc.`_̑ǒʒˏ`(-695432722)
    val MARKET_URL_START = dc.`ȒƏˎ͌`(-871562379)
    val INTENT_FALLBACK_URL = dc.`ʒ͍̒͏`(1982033080)
    val URI_SCHEME_MARKET = dc.`_̑ǒʒˏ`(-695432346)
    val webView: WebView
    var progressController: ProgressController
    var activity: AppCompatActivity
    var myWebViewClientInterface: MyWebViewClientInterface?

    init {
        this.webView = view
        // Each client owns its own ProgressController, so the show in onPageStarted and the
        // dismiss in onPageFinished act on the same instance.
        this.progressController = ProgressController()
        this.activity = activity
        this.myWebViewClientInterface = myWebViewClientInterface

        view.settings.useWideViewPort = true
        view.settings.loadWithOverviewMode = true
        view.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        view.settings.setDomStorageEnabled(true)
        view.settings.setSupportMultipleWindows(true)
        view.settings.setLoadWithOverviewMode(true)
        view.settings.setAllowContentAccess(true)
        view.settings.setAllowFileAccessFromFileURLs(false)
        view.settings.setAllowFileAccess(true)
        view.settings.setJavaScriptEnabled(true)
        // Constants.udid, adid and FCMToken are read once, here, and appended with separators, so
        // they must be set before this client is built; later changes to them never reach the user
        // agent.
        view.settings.setUserAgentString(
            view.settings.userAgentString + dc.`ǌ̒ʑǎ`(-963492196) + Constants.udid + dc.`ȒƏˎ͌`(-871561235) + Constants.adid + dc.`_̑ǒʒˏ`(-695431794) + Constants.FCMToken
        )
        view.fitsSystemWindows = true
        view.settings.setBuiltInZoomControls(true)
        view.settings.setSupportZoom(true)
        view.settings.setDomStorageEnabled(true);
        view.settings.setAllowContentAccess(true);
        view.settings.setAllowFileAccess(true)
        view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are enabled for this view only, while setAcceptCookie applies to the
        // shared CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Flushing at each page start writes the cookies set by the previous page to persistent
        // storage.
        CookieManager.getInstance().flush()
        try {
            // Any exception from showing the progress indicator is swallowed, so navigation and
            // the listener call still go ahead.
            progressController.showProgress(activity)
        } catch (e: Exception) {
        }
        myWebViewClientInterface?.onPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)

    }

    override fun onPageCommitVisible(view: WebView?, url: String) {
        Log.d(TAG, dc.`ɍȎʒ̎`(1178557903) + url)
        myWebViewClientInterface?.onPageCommitVisible(view, url)
        super.onPageCommitVisible(view, url)

    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        try {
            progressController.dismissProgress(activity)
        } catch (e: Exception) {
        }

        myWebViewClientInterface?.onPageFinished(view, url)

        // Reaching the my-page main address clears back history, so the back key cannot return to
        // pages loaded before it.
        if (url!!.contains("https://shop.example/fe/mypage/mypage/main/mypageMain.do")) {
            webView.clearHistory()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Both overloads delegate to urlLoading, so the same rules apply whichever one the WebView
        // calls.
        return urlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

        return urlLoading(view, request.url.toString())
    }

    /**
     * Returns false for http URLs other than market-prefixed ones and the close-trigger page, so
     * the WebView loads those itself. It also returns false when an intent URI cannot be started
     * and offers neither a network fallback URL nor a package. Every other path returns true after
     * handing the URL off or loading it directly.
     */
    fun urlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith("http")) {
            // market 점핑
            if (url.startsWith(MARKET_URL_START)) {
                // Every occurrence of MARKET_URL_START is removed, and the remainder is treated as
                // a package name.
                goMarket(url.replace(MARKET_URL_START, ""))
                return true
            } else if (url == "https://shop.example/fe/mypage/main.do" && view.tag != null) {
                // 내정보 주소로 이동되면 창 닫기
                view.loadUrl("javascript:self.close();")
                return true
            }
            return false
        } else {
            // intent:// 기능 대응
            var intent : Intent? = null
            // INTENT_URI_START is matched case-insensitively and NAVER_APP_LOGIN_URI_START
            // case-sensitively. Both are parsed with flags 0 and restricted to browsable targets
            // before starting.
            if (url.lowercase(Locale.getDefault()).startsWith(INTENT_URI_START) || url.startsWith(NAVER_APP_LOGIN_URI_START)) {
                try {
                    intent = Intent.parseUri(url, 0)
                    restrictToBrowsable(intent)
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // If parseUri threw, intent is still null, so doFallback returns false and the
                    // WebView takes the URL back.
                    return doFallback(view, intent)
                } catch (e: URISyntaxException) {
                    return doFallback(view, intent)
                }

                return true
            } else if (url.startsWith("tel") || url.startsWith("mailto")) {
                intent = Intent(dc.`ʒ͍̒͏`(1982046976), Uri.parse(url))
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // A missing handler is only logged, and true is still returned, so the WebView
                    // never tries to load a tel or mailto URL.
                    Log.e(TAG, e.message, e)
                }
                return true
            } else if (url.startsWith("market://")) {
                intent = Intent(dc.`ʒ͍̒͏`(1982046976)).apply { data = Uri.parse(url) }
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, e.message, e)
                }
                // Runs even if no store app was found, so a blank popup opened only for the market
                // link is handled either way.
                closeEmptyPopup(view) // 팝업 닫아주기
                return true
            } else if (url.lowercase(Locale.getDefault()).startsWith(dc.`Ȕ̓ɔ͔`(-944034237))) {
                // URLs with this prefix start nothing; the only action is closing an empty popup.
                closeEmptyPopup(view)
                return true
            }

            var data: Intent? = null
            try {
                // Any other scheme is parsed as an intent URI. It is started if some activity
                // resolves it, or sent to the store when it names a package. If neither applies or
                // parsing throws, control falls through to loadUrl.
                data = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                restrictToBrowsable(data!!)
                if (data.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(data)
                    return true
                }
                // Forward to market if Intent package name is present
                val packageName = data.getPackage()
                if (packageName != null) {
                    goMarket(packageName)
                    return true
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }


        }
        // Reached only for non-http URLs that no branch handled; the WebView loads them directly,
        // so true is returned.
        view.loadUrl(url)
        return true
    }

    private fun restrictToBrowsable(intent: Intent) {
        // With CATEGORY_BROWSABLE added and component and selector cleared, the intent can reach
        // only activities that declare themselves browsable, never a component named inside the
        // URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
    }

    private fun checkChatBotLogin(url: String): Boolean {
        // True only when both substrings are present in the URL.
        return url.contains("/comLoginForm.do") && url.contains(dc.`ɍȎʒ̎`(1178558087))
    }

    private fun reloadMainWebView() {
        Log.d(dc.`Ȕ̓ɔ͔`(-944037605), "reloadMainWebView")
        // The reload happens only when the hosting activity is a MainActivity; otherwise only the
        // log line runs.
        if (activity is MainActivity) {
            (activity as MainActivity).mainWebView.reload()
        }
    }

    fun goMarket(packageName: String) {
        // URI_SCHEME_MARKET is prefixed to the package name; if no store app handles it, the
        // failure is only logged.
        val uri = Uri.parse("${URI_SCHEME_MARKET}" + packageName) // 해당 앱의 패키지명
        val intent = Intent(dc.`ʒ͍̒͏`(1982046976)).apply { data = uri }
        try {
            this.activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, e.message, e)
        }
    }

    // 빈페이지 종료 처리
    fun closeEmptyPopup(view: WebView) {
        // Only a view whose originalUrl is null or empty, such as a popup that never loaded a
        // page, gets the fixed URL; other views are left as they are.
        if (TextUtils.isEmpty(view.originalUrl)) {
            view.loadUrl(dc.`ǌ̒ʑǎ`(-963477468))
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // A null error or description becomes an empty string, so the check below simply fails.
        val errorMsg = error?.description ?: ""
        // The originalUrl check keeps the error page from being loaded over itself when it is
        // already showing.
        if (errorMsg.contains("ERR_INTERNET_DISCONNECTED") && view?.originalUrl != "file:///android_asset/html/Error.html") {
            view?.loadUrl("file:///android_asset/html/Error.html")
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        val statusCode = errorResponse!!.statusCode
        // Only main-frame responses count, and status 200 and 404 are ignored. Views tagged "100"
        // and the error page itself are never redirected. For example, a 500 on an untagged main
        // frame loads Error.html.
        if (request?.isForMainFrame == true && statusCode != 200 && statusCode != 404 && (view?.tag != "100" && view?.originalUrl != "file:///android_asset/html/Error.html")) {
            view?.loadUrl("file:///android_asset/html/Error.html")
        }
    }

    /**
     * Order: a network fallback URL from the intent extra, then the store by package name.
     * Otherwise false, which lets the WebView continue with the original URL.
     */
    fun doFallback(view: WebView, parsedIntent: Intent?): Boolean {
        if (parsedIntent == null) {
            return false
        }
        val fallbackUrl = parsedIntent.getStringExtra(INTENT_FALLBACK_URL)
        if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
            view.loadUrl(fallbackUrl)
            return true
        }
        val packageName = parsedIntent.getPackage()
        if (packageName != null) {
            goMarket(packageName)
            return true
        }
        return false
    }

    fun networkError(message: String) {

        var msg = message;
        // An empty message is replaced by a default that says the server cannot be reached.
        if (msg.isEmpty()) {
            msg = "서버와 통신할 수 없습니다. 잠시 후 다시 시도해 주세요."
        }

        val dialog = DialogUtil(activity)

        dialog.showTitle2Dialog(activity, "알림", msg, "취소", "확인")
        dialog.setOnClickListener(object : DialogUtil.OnDialogClickListener {
            override fun onClicked(which: String) {
                // Choice "1" does nothing; only the other matched code reloads the page in
                // webView.
                if (which == "1") {

                } else if (which == dc.`ǌ̒ʑǎ`(-963552492)) {
                    webView.reload()
                }
            }

        })
    }
}
