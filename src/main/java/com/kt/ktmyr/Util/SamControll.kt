/*
 * Keeps one Sam instance for the process. samInit creates and starts it, and the menu methods
 * forward menu codes to it. If samInit was never called or failed, sam stays null, and the menu
 * calls do nothing through the safe call.
 */
package com.kt.ktmyr.Util

import android.content.Context
import android.util.Log
import com.garridex.sam.device.Sam
import com.kt.ktmyr.R

/**
 * The app's side of the statistics library: sets it up when the app starts and reports the menus
 * the user opens and closes. Statistics never stop the app: where the library throws, the error is
 * logged and the app goes on.
 */
object SamControll {
    private const val TAG = "SamControll"
    private const val APP_CODE = "SECURITY"
    private const val MARKET_CODE = "1"

    private var sam: Sam? = null

    /** Called from the launcher: the library with the app's codes, version and port, then started. */
    fun samInit(context: Context) {
        try {
            val port = context.getString(R.string.sam_port)
            val version = PackageUtil().getVersionName(context)
            // applicationContext is handed over, so any Context the library keeps cannot be the
            // launching activity, which finishes at once.
            sam = Sam.getInstance(context.applicationContext, APP_CODE, version, MARKET_CODE, port, false)
            sam?.start()
        } catch (e: Exception) {
            Log.w(TAG, "statistics not started", e)
        }
    }

    fun samOpenMenu(code: String) {
        try {
            sam?.openMenu(code)
        } catch (e: Exception) {
            Log.w(TAG, "openMenu $code", e)
        }
    }

    fun samCloseMenu(code: String) {
        try {
            sam?.closeMenu(code)
        } catch (e: Exception) {
            Log.w(TAG, "closeMenu $code", e)
        }
    }
}
