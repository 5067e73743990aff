/*
 * One object whose fields live only in memory for the process, so udid, adid, FCMToken and
 * backgroundTime start empty again after a restart.
 */
package com.kt.ktmyr.Common

import com.kt.ktmyr.SettingActivity

/**
 * Values shared across the app. SplashActivity_2 fills udid and adid at start; FCMToken stays
 * empty until a push token is delivered.
 */
object Constants {
    var udid: String = ""
    var adid: String = ""
    const val platform: String = "A"
    var FCMToken: String = ""

    // "" until the first onStop; SettingActivity compares against it in onStart.
    var backgroundTime: String = ""

    // The open settings screen, null when there is none.
    var settingActivity: SettingActivity? = null
}
