package com.kt.ktmyr.Util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the app writes them. */
class DateUtil {
    /** Now as "yyyyMMddHHmmss": read as a number, 10000 units are one hour within a day. */
    fun timeString(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Date())

    /** Today as shown in the consent dialogs. */
    fun yyyymmdd(): String = SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(Date())
}
