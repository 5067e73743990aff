/*
 * Wraps one decrypted server answer. Call init() before reading anything; until then every field
 * keeps its empty default.
 */
package com.kt.ktmyr.data.DTO

import org.json.JSONArray
import org.json.JSONObject

/**
 * A server answer (decrypted): code and errorDesc tell whether the request was served, resultCd and
 * resultDesc how it ended, resultData holds its data. init() parses and throws on a text that is
 * not a JSON object.
 */
class ResponseDTO(val json: String) {
    var code: String = ""
    var resultCd: String = ""
    var errorDesc: String = ""
    var resultDesc: String = ""
    var resultData: JSONObject? = null

    fun init() {
        val obj = JSONObject(json)
        // optString gives "" for a missing key, so a missing code just fails the callers'
        // comparisons instead of throwing.
        code = obj.optString("code")
        resultCd = obj.optString("resultCd")
        errorDesc = obj.optString("errorDesc")
        resultDesc = obj.optString("resultDesc")
        resultData = obj.optJSONObject("resultData")
    }

    /**
     * Returns null when resultData or the list is absent.
     */
    fun circuitInfoList(): JSONArray? = resultData?.optJSONArray("circuitInfoList")
}
