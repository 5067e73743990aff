/*
 * One helper that masks phone numbers for display.
 */
package com.kt.ktmyr.Util

/** Small helpers shared by the screens. */
object UtilControll {
    /** "01012345678" (or with dashes) as "010-****-5678"; a ten-digit number as "011-***-5678". */
    fun phoneNumMasking(phoneNum: String): String {
        val digits = phoneNum.filter { it.isDigit() }
        // Only the digit count decides. "010-1234-5678" has 11 digits and is masked; any other
        // count, empty included, returns the input unchanged, dashes and all.
        return when (digits.length) {
            11 -> digits.substring(0, 3) + "-****-" + digits.substring(7)
            10 -> digits.substring(0, 3) + "-***-" + digits.substring(6)
            else -> phoneNum
        }
    }
}
