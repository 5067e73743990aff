package com.kt.ktmyr

import android.os.Bundle
import android.os.Message
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.kt.ktmyr.Util.MyWebViewClient

/** The main screen: the server's main page in a web view; pop-up windows open over it. */
class MainActivity : AppCompatActivity() {
    lateinit var mainWebView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainWebView = findViewById(R.id.mainWebView)
        mainWebView.webViewClient = MyWebViewClient(mainWebView, null, this)
        mainWebView.webChromeClient = PopupChromeClient(findViewById(R.id.container))
        mainWebView.loadUrl(getString(R.string.server_url))
    }

    override fun onBackPressed() {
        if (mainWebView.canGoBack()) mainWebView.goBack() else super.onBackPressed()
    }

    private inner class PopupChromeClient(val container: FrameLayout) : WebChromeClient() {
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            val popup = WebView(this@MainActivity)
            popup.tag = "popup"
            popup.webViewClient = MyWebViewClient(popup, null, this@MainActivity)
            popup.webChromeClient = this
            container.addView(popup, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            (resultMsg.obj as WebView.WebViewTransport).webView = popup
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView) {
            container.removeView(window)
            window.destroy()
        }
    }
}
