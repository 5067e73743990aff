/*
 * Shows the server's main page in a web view and, when the settings button is tapped, asks the
 * server for the setting info before opening SettingActivity. onCreate wires mainWebView's clients
 * and loads the URL from R.string.server_url. openSetting builds the Http client, sends the
 * encrypted auth key, platform and udid, and reads the decrypted answer to decide between starting
 * SettingActivity and showing the failure dialog. PopupChromeClient turns each window the page
 * opens into an extra WebView laid over the container, and removes it when the page closes it.
 * Back steps through the page history before it leaves the screen.
 */
package com.kt.ktmyr

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.kt.ktmyr.Common.Constants
import com.kt.ktmyr.Util.DialogUtil
import com.kt.ktmyr.Util.MyWebViewClient
import com.kt.ktmyr.Util.PreferenceUtil
import com.kt.ktmyr.data.DTO.ResponseDTO
import com.kt.ktmyr.data.Http
import com.kt.ktmyr.data.aes256
import com.xshield.dc
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The main screen: the server's main page in a web view; pop-up windows open over it. Its settings
 * button opens the settings screen with the setting info the server gives.
 */
class MainActivity : AppCompatActivity() {
    lateinit var mainWebView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainWebView = findViewById(R.id.mainWebView)
        mainWebView.webViewClient = MyWebViewClient(mainWebView, null, this)
        // R.id.container must be a FrameLayout, because pop-up WebViews are stacked in it over the
        // main page.
        mainWebView.webChromeClient = PopupChromeClient(findViewById(R.id.container))
        mainWebView.loadUrl(getString(R.string.server_url))
        findViewById<View>(R.id.setting).setOnClickListener { openSetting() }
    }

    /** SettingActivity gets the server's answer as it came (aes256-encrypted JSON), once it tells success. */
    private fun openSetting() {
        // Http.init builds the client only on its first call, so calling it on every tap costs
        // nothing after that. Http.api throws if init never ran.
        Http.init(this)
        Http.api.settingInfo(aes256.enc(PreferenceUtil(this).authKey).toString(), aes256.enc(Constants.platform).toString(),
            aes256.enc(Constants.udid).toString()).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val success = try {
                    val responseDTO = ResponseDTO(aes256.dec(response.body()).toString()).also { it.init() }
                    // Both the request code and the result code must match. A null body fails too:
                    // dec gives null, its text becomes "null", and JSONObject rejects that, so the
                    // catch returns false.
                    responseDTO.code == dc.`Ȕ̓ɔ͔`(-944223269) && responseDTO.resultCd == dc.`_̑ǒʒˏ`(-695443770)
                } catch (e: Exception) {
                    false
                }
                if (success) {
                    // The body goes as the extra just as it came, still encrypted, not as the
                    // parsed DTO.
                    startActivity(Intent(this@MainActivity, SettingActivity::class.java).putExtra(dc.`ǌ̒ʑǎ`(-963472252), response.body()))
                } else {
                    // A server refusal reuses the transport-failure handler, so both cases show
                    // the same dialog. The exception passed here is never read.
                    onFailure(call, IllegalStateException("setting info"))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                DialogUtil(this@MainActivity).showTitle1Dialog(this@MainActivity, "알림", "서버와 통신할 수 없습니다. 잠시 후 다시 시도해 주세요.", "확인")
            }
        })
    }

    override fun onBackPressed() {
        // Back first walks the web view's history, and the activity closes only from the first
        // page.
        if (mainWebView.canGoBack()) mainWebView.goBack() else super.onBackPressed()
    }

    /**
     * Serves the windows the page opens: each new window is a full-size WebView added on top of
     * container.
     */
    private inner class PopupChromeClient(val container: FrameLayout) : WebChromeClient() {
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            val popup = WebView(this@MainActivity)
            popup.tag = "popup"
            popup.webViewClient = MyWebViewClient(popup, null, this@MainActivity)
            // The same client handles the pop-up's own onCreateWindow and onCloseWindow, so nested
            // pop-ups stack in the same container.
            popup.webChromeClient = this
            container.addView(popup, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            (resultMsg.obj as WebView.WebViewTransport).webView = popup
            // The WebViewTransport carries the new WebView back to the page that asked for it, and
            // sendToTarget delivers it. Returning true tells WebView that a window was created.
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView) {
            // The view is removed from the layout before it is destroyed, so the container never
            // holds a destroyed view.
            container.removeView(window)
            window.destroy()
        }
    }
}
