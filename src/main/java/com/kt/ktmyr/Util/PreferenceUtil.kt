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
}
