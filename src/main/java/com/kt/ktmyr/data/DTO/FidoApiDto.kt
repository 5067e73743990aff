/*
 * Holds FidoUtil's result code and description, both empty until set, with a pass-through decode
 * on the companion.
 */
package com.kt.ktmyr.data.DTO

/** The answer FidoUtil hands back: its result code and description. */
data class FidoApiDto(
    var retCode: String = "",
    var retDescription: String = ""
) {
    companion object {
        // A hidden-string decoder (app.binding.AppConstants): it returns its argument's text unchanged.
        @JvmStatic
        fun decode(value: String): String = value
    }
}
