/*
 * Bundles a phone number, the remaining data, voice and SMS amounts with their percentages, and
 * four menu button name and link pairs, all as text.
 */
package com.kt.ktmyr.data.DTO

/**
 * Each property is a mutable String with a default, so an instance can be built with no arguments
 * and filled field by field, and it compares by value.
 */
data class WidgetData(
        var phoneNum : String = "",
        var dataRemainPercent : String = "",
        var dataRemain : String = "",
        var voiceRemainPercent : String = "",
        var voiceRemain : String = "",
        var smsRemainPercent : String = "",
        var smsRemain : String = "",
        var menuButtonName_1 : String = "",
        var menuButtonLink_1 : String = "",
        var menuButtonName_2 : String = "",
        var menuButtonLink_2 : String = "",
        var menuButtonName_3 : String = "",
        var menuButtonLink_3 : String = "",
        var menuButtonName_4 : String = "",
        var menuButtonLink_4 : String = ""
)
