package com.kt.ktmyr.data.DTO

/** One of the user's lines as the settings screen shows it. */
data class SettingWidget(
    val repCircuitYn: Boolean,
    val widgetPhoneNumYn: Boolean,
    val telNum: String,
    val brandImageUrl: String,
    val prodNm: String,
    val bizrNm: String
)
