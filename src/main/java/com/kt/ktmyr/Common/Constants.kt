package com.kt.ktmyr.Common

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
}
