/*
 * Runs once at launch: it fills the shared ids in Constants, starts statistics, then opens
 * MainActivity and finishes, so back never returns here.
 */
package com.kt.ktmyr

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.kt.ktmyr.Common.Constants
import com.kt.ktmyr.Util.PackageUtil

/** The launcher: sets up the app's ids and opens the main screen. */
class SplashActivity_2 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ANDROID_ID can come back null; storing "" instead keeps Constants.udid from ever being
        // null.
        Constants.udid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        Constants.adid = PackageUtil().getAdid(this)
        com.kt.ktmyr.Util.SamControll.samInit(this)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
