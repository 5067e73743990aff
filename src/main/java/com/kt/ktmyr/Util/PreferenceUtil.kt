/*
 * Wraps the private "ktmyr" SharedPreferences as string values. A read never returns null: a
 * missing key gives the default, or "". Writes use apply, so a later read in the process sees them
 * at once while the disk write happens in the background.
 */
package com.kt.ktmyr.Util

import android.content.Context
import android.content.SharedPreferences

/** The app's stored settings. */
class PreferenceUtil(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("ktmyr", Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun getString(key: String): String = getString(key, "")

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /** The key that signs the user's requests to the app's server. */
    val authKey: String
        get() = getString("authKey")

    /** Auto-login as this device keeps it ("Y"/"N"; "" before it was ever set). */
    val localAutoLoginYn: String
        get() = getString("autoLoginYn")

    /**
     * Writes the same key that localAutoLoginYn reads.
     */
    fun setAutoLoginYN(value: String) {
        setString("autoLoginYn", value)
    }

    /** Marks that a PIN for simple authentication is registered on this device. */
    fun setBiometicsInfo() {
        setString("biometicsInfo", "Y")
    }
}
