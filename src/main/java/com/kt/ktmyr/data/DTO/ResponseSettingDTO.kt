/*
 * Parses the setting info answer into fields for the settings screen. Call init() once before
 * reading; until then every field holds its default.
 */
package com.kt.ktmyr.data.DTO

import org.json.JSONArray
import org.json.JSONObject

/**
 * The setting info answer (decrypted) that MainActivity hands to SettingActivity: its resultData
 * holds the lines, the three consent flags, the FAQ and licence links and the store's version.
 * init() throws when a value is missing.
 */
class ResponseSettingDTO(val json: String) {
    var circuitInfoList: JSONArray? = null
    var noticeAlarmYn: String = ""
    var advertAlarmYn: String = ""
    var pushAlarmYn: String = ""
    var myPhoneFaqLink: String = ""
    var opensourceLicenseLink: String = ""
    var version: String? = null
    var storeType: String = ""
    var updateStoreUrl: String = ""

    fun init() {
        // Unlike ResponseDTO.init, every read here uses a get method. A missing resultData or any
        // missing key throws JSONException: fields read before that point keep their new values,
        // and later ones keep their defaults.
        val data = JSONObject(json).getJSONObject("resultData")
        circuitInfoList = data.getJSONArray("circuitInfoList")
        noticeAlarmYn = data.getString("noticeAlarmYn")
        advertAlarmYn = data.getString("advertAlarmYn")
        pushAlarmYn = data.getString("pushAlarmYn")
        myPhoneFaqLink = data.getString("myPhoneFaqLink")
        opensourceLicenseLink = data.getString("opensourceLicenseLink")
        // getString turns a number into text, so 3 becomes "3", and version is never null after a
        // successful init.
        version = data.getString("version")
        storeType = data.getString("storeType")
        updateStoreUrl = data.getString("updateStoreUrl")
    }
}
