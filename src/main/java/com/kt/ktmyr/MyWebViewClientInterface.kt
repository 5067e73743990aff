/*
 * A screen that implements this gets MyWebViewClient's page-started, first-visible and
 * page-finished events for its web view.
 */
package com.kt.ktmyr

import android.graphics.Bitmap
import android.webkit.WebView

/** The page events MyWebViewClient hands on to its screen. */
interface MyWebViewClientInterface {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onPageCommitVisible(view: WebView?, url: String)
    fun onPageFinished(view: WebView?, url: String?)
}
