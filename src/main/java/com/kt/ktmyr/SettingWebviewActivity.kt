/*
 * Shows one settings page inside the app. Its title and URL arrive as intent extras, under the
 * keys that the dc calls return, and the back icon finishes the screen.
 */
package com.kt.ktmyr

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.kt.ktmyr.Util.MyWebViewClient
import com.xshield.dc

/** A page of the settings (FAQ, licences) in the app: its title and URL come as extras. */
class SettingWebviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_webview)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.pageTitle).text = intent.getStringExtra(dc.`_̑ǒʒˏ`(-695445954))

        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = MyWebViewClient(webView, null, this)
        // Without a URL extra, nothing is loaded and the web view stays blank; the screen does not
        // fail.
        intent.getStringExtra(dc.`ʒ͍̒͏`(1982050568))?.let { webView.loadUrl(it) }
    }
}
