/*
 * Screens extend this Activity to have Http set up on creation and to call checkDeviceSafetyCheck.
 */
package com.kt.ktmyr

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.kt.ktmyr.data.Http
import java.io.File

/** The base of the app's screens that talk to the server: the client ready, the device checked. */
open class BaseActivity : AppCompatActivity() {
    /**
     * The device counts as rooted when any one of these files exists.
     */
    private val suPaths = arrayOf("/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su", "/system/app/Superuser.apk",
        "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Http.init(this)
    }

    /** True on a rooted device: the user has been told and the app's screens are closed. */
    fun checkDeviceSafetyCheck(): Boolean {
        val rooted = suPaths.any { File(it).exists() }
        if (rooted) {
            Toast.makeText(this, "루팅된 기기에서는 앱을 사용할 수 없습니다.", Toast.LENGTH_LONG).show()
            // Closes this screen and the ones below it in the task that share its affinity, so the
            // user can't go back into the app.
            finishAffinity()
        }
        return rooted
    }
}
