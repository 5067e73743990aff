package com.kt.ktmyr

import android.app.Activity
import com.kt.ktmyr.data.DTO.FidoApiDto

// completed in issue 6
object FidoUtil {
    var regAuthenticator: MutableList<String>? = null
    var allAuthenticator: MutableList<String>? = null

    interface FidoCallbackHandler {
        fun callBackHandler(retCode: String, fidoApiDto: FidoApiDto)
    }

    fun discover(activity: Activity, handler: FidoCallbackHandler) {
        unavailable(handler)
    }

    fun reg(activity: Activity, uvType: String, handler: FidoCallbackHandler) {
        unavailable(handler)
    }

    private fun unavailable(handler: FidoCallbackHandler) {
        handler.callBackHandler("ER9999", FidoApiDto("ER9999", "간편 인증을 사용할 수 없습니다."))
    }
}
