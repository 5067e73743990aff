/*
 * Reads the stored method to label it and, on reset, runs FidoUtil.dereg. Success stores the off
 * value and returns it to the opener, while any other code shows a dialog.
 */
package com.kt.ktmyr

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.kt.ibaf.sdk.authnr.AuthTypes
import com.kt.ktmyr.Util.DialogUtil
import com.kt.ktmyr.Util.PreferenceUtil
import com.kt.ktmyr.data.DTO.FidoApiDto
import com.xshield.dc

/**
 * The simple-authentication screen SettingActivity opens while it is on: it shows the registered
 * method and resets it (deregistration through FidoUtil), then answers RESULT_OK with the "off"
 * value under the key SettingActivity reads.
 */
class Fido1Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fido1)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        val uvType = PreferenceUtil(this).getString(dc.`ʎ̏͌ʓ`(-448482798))
        // Any stored value other than the fingerprint type, an absent one included, is shown as
        // PIN.
        findViewById<TextView>(R.id.fidoMethod).text = if (uvType == AuthTypes.fingerprintType) "지문" else "PIN 번호"

        findViewById<Button>(R.id.fidoReset).setOnClickListener {
            FidoUtil.dereg(this, object : FidoUtil.FidoCallbackHandler {
                override fun callBackHandler(retCode: String, fidoApiDto: FidoApiDto) {
                    if (retCode == dc.`ʎ̏͌ʓ`(-448311542)) {
                        // The same key and value go into the preferences and into the result, so
                        // later screens read the state the caller is handed.
                        PreferenceUtil(this@Fido1Activity).setString(dc.`ȒƏˎ͌`(-871514507), dc.`_̑ǒʒˏ`(-695452674))
                        setResult(RESULT_OK, Intent().putExtra(dc.`ȒƏˎ͌`(-871514507), dc.`_̑ǒʒˏ`(-695452674)))
                        finish()
                    } else {
                        // An empty description falls back to a fixed message asking the user to
                        // try again later, as happens with the "-1" FidoUtil gives when the
                        // connection fails.
                        DialogUtil(this@Fido1Activity).showTitle1Dialog(this@Fido1Activity, "알림",
                            fidoApiDto.retDescription.ifEmpty { "서버와 통신할 수 없습니다. 잠시 후 다시 시도해 주세요." }, "확인")
                    }
                }
            })
        }
    }
}
