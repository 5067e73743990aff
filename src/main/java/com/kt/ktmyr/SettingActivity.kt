/*
 * Runs the settings screen. onCreate decrypts the circuit info passed in the launching intent,
 * parses it into responseDTO and the circuitInfoList entries, and builds the view only when that
 * parse got far enough. Toggles for auto-login, widget update mode, FIDO and the three alarm flags
 * keep their state in fields and preferences, and setImg repaints each toggle from a Boolean.
 * Server changes to the widget phone number and the alarm flags send aes256-encrypted values
 * through Http.api, decrypt the reply into a ResponseDTO, then update fields and views; any
 * failure ends in networkError. onStop records a background time that the next onStart checks.
 */
package com.kt.ktmyr

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.kt.ktmyr.Common.Constants
import com.kt.ktmyr.Util.DateUtil
import com.kt.ktmyr.Util.DialogUtil
import com.kt.ktmyr.Util.PreferenceUtil
import com.kt.ktmyr.Util.SamControll
import com.kt.ktmyr.Util.UtilControll
import com.kt.ktmyr.Util.WidgetUtil
import com.kt.ktmyr.data.DTO.FidoApiDto
import com.kt.ktmyr.data.DTO.ResponseDTO
import com.kt.ktmyr.data.DTO.ResponseSettingDTO
import com.kt.ktmyr.data.DTO.SettingWidget
import com.kt.ktmyr.data.Http
import com.kt.ktmyr.data.aes256
import com.kt.ktmyr.widget.WidgetSettingActivity
import com.xshield.dc
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * While the activity is alive it registers itself in Constants.settingActivity from onCreate, and
 * onDestroy clears that reference.
 */
class SettingActivity : BaseActivity() {
    val date = DateUtil()
    val TAG = dc.`ǌ̒ʑǎ`(-963470924)
    /**
     * Mirrors the auto-login preference. widgetNumAndAutoLoginEnabled is the one place that
     * changes it together with the preference, the enabled state of the widget controls and the
     * toggle image.
     */
    private var autoLoginBoolean : Boolean = false
    /**
     * Index into circuitInfoList of the last circuit confirmed in the radio dialog. It starts at 0
     * whatever circuit the server flags for the widget.
     */
    private var selectedIndex = 0
    private var advertAlarmYn : Boolean = false
    private var noticeAlarmYn : Boolean = false
    private var pushAlarmYn : Boolean = false
    private var alertBoolean : Boolean = false
    /**
     * Drives both the FIDO toggle image and whether tapping the FIDO row opens Fido1Activity. It
     * is internal, so code outside this class in the module can read it.
     */
    internal var fidoBoolean : Boolean = false

    /**
     * Field initializers run when the instance is created, before onCreate, so these hold
     * encryptions of whatever Constants held at that moment and are reused by every request.
     */
    val udid = aes256.enc(Constants.udid).toString()
    val platform = aes256.enc(Constants.platform).toString()

    /**
     * Filled in onCreate from the intent, and replaced by a new list whenever a widget phone
     * number update succeeds.
     */
    var circuitInfoList = mutableListOf<SettingWidget>()


    override fun onStart() {
        // An empty backgroundTime means onStop has not yet recorded a time, so the check is
        // skipped.
        if (Constants.backgroundTime != "") {
            // Both time strings are parsed as Double, so the check depends on DateUtil.timeString
            // returning a numeric string. A non-numeric value throws here.
            val timeDiff = (DateUtil().timeString().toDouble() - (Constants.backgroundTime).toDouble())
            // A difference above 10000 (for example 10001) finishes every activity in the task,
            // starts SplashActivity_2 and ends the process. At 10000 or less, onStart continues
            // normally.
            if (timeDiff > 10000.0) {
                finishAffinity()
                startActivity(Intent(this, SplashActivity_2::class.java))
                System.exit(0)
            }
        }
        super.onStart()
    }
    override fun onStop() {
        // Saves the time the screen left the foreground, for the next onStart to compare against.
        Constants.backgroundTime = DateUtil().timeString()
        super.onStop()
    }
    override fun onDestroy() {
        super.onDestroy()
        Constants.settingActivity = null

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        dc.`ȎǑ͌Ȏ`(this);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // When the device check returns true, onCreate stops here. No listeners, no
        // activity-result launcher and no Constants.settingActivity reference are set up in that
        // case.
        if (checkDeviceSafetyCheck()) return

        SamControll.samOpenMenu(dc.`_̑ǒʒˏ`(-695441226))

        Constants.settingActivity = this


        // The launcher is registered in onCreate because androidx requires registration before the
        // activity is started. Its result is read only when resultCode is RESULT_OK.
        val launcher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data?.getStringExtra(dc.`ȒƏˎ͌`(-871514507))
                // The matched value is the same one makeView stores as the FIDO preference
                // default, which it treats as "not registered", so this result turns the FIDO
                // toggle off.
                when (data) {
                    dc.`_̑ǒʒˏ`(-695452674) -> {
                        fidoBoolean = false
                        setImg(findViewById(R.id.isFido), fidoBoolean)
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        // Tapping the FIDO row does nothing unless FIDO is already on.
        findViewById<LinearLayout>(R.id.fido).setOnClickListener {
            if (fidoBoolean)
                launcher.launch(Intent(this, Fido1Activity::class.java))
        }

        // The circuit info arrives encrypted in an intent extra, and aes256.dec below turns it
        // back into the JSON text that ResponseSettingDTO parses.
        val circuitInfo = intent.getStringExtra(dc.`ǌ̒ʑǎ`(-963472252))

        // A missing extra, a failed decryption or a missing JSON key all land in the catch and
        // show the generic server message. Entries added before the failure stay in
        // circuitInfoList. The screen is built only when the info was read up to the version,
        // which makeView needs.
        try {
            val circuitInfoContent = aes256.dec(circuitInfo).toString()
            responseDTO = ResponseSettingDTO(circuitInfoContent)
            Log.d(TAG, responseDTO.toString())
            responseDTO.init()
            responseDTO.circuitInfoList?.let {
                for (i in 0 until it.length()) {
                    val circuit = it.getJSONObject(i)
                    // A circuit flag counts as true only when the string is exactly "Y". Any other
                    // value, including lowercase, is read as false.
                    val repCircuitYn: Boolean = circuit.getString("repCircuitYn") == "Y"
                    val widgetPhoneNumYn: Boolean = circuit.getString("widgetPhoneNumYn") == "Y"
                    circuitInfoList.add(
                        SettingWidget(
                            repCircuitYn,
                            widgetPhoneNumYn,
                            circuit.getString("telNum"),
                            circuit.getString("brandImageUrl"),
                            circuit.getString("prodNm"),
                            circuit.getString("bizrNm")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            networkError("","")
        }

        // responseDTO is lateinit, so isInitialized guards the case where decryption failed before
        // it was assigned. Without that guard, the version read would throw.
        if (::responseDTO.isInitialized && responseDTO.version != null) makeView()

    }

    override fun onPause() {
        super.onPause()
        // Closes the same menu id that onCreate opens with samOpenMenu.
        SamControll.samCloseMenu(dc.`_̑ǒʒˏ`(-695441226))
    }

    /**
     * Runs once from onCreate after a successful parse. It fills the phone info first, because
     * makePhoneInfo sets autoLoginBoolean, which the widget and auto-login controls below rely on.
     */
    private fun makeView() {
        //기본정보 연결

        makePhoneInfo()

        //회선정보 클릭

        findViewById<LinearLayout>(R.id.widgetNum).setOnClickListener {
            // The circuit picker opens only when there are at least two circuits and auto-login is
            // on. With one circuit, or with auto-login off, tapping does nothing.
            if (circuitInfoList.count() > 1 && autoLoginBoolean) {
                val dialog = DialogUtil(this)
                dialog.showRadioConfirmationDialog(this, circuitInfoList, selectedIndex)
                dialog.setOnClickListener{ confirmed ->
                    if(confirmed){
                        // selectedIndex is updated only on confirm, so cancelling leaves the
                        // previous choice for the next time the dialog opens.
                        selectedIndex = dialog.selectedIndex
                        val selectedWidget = circuitInfoList[selectedIndex]
                        Log.d(ContentValues.TAG, "Selected: ${selectedWidget.prodNm}")
                        widgetPhoneNumUpdate(selectedWidget.telNum)
                    }
                }
            }
        }


        // 자동로그인 상태
        setImg(findViewById<ImageView>(R.id.autoLogin), autoLoginBoolean)

        //자동업데이트 시간 설정
        val widgetUtil = WidgetUtil()
        // The update-mode key and its two values are read once here and shared by the initial
        // radio state and both click listeners.
        val updateModeKey = dc.`_̑ǒʒˏ`(-695446450)
        val autoUpdateValue = dc.`_̌ȏ͎ɑ`(1312619193)
        val manualUpdateValue = dc.`Ȕ̓ɔ͔`(-944192957)
        val pref = PreferenceUtil(this)
        // A missing preference falls back to autoUpdateValue, so a fresh install shows automatic
        // update as selected.
        if(pref.getString(updateModeKey,autoUpdateValue) == autoUpdateValue){
            findViewById<RadioButton>(R.id.autoUpdate).isChecked = true
        }else{
            findViewById<RadioButton>(R.id.update).isChecked = true
        }
        findViewById<RadioButton>(R.id.autoUpdate).setOnClickListener{
            PreferenceUtil(this).setString(updateModeKey,autoUpdateValue)
            // Choosing automatic mode re-registers the periodic widget update with the current
            // authKey from preferences.
            widgetUtil.registerAutoUpdateWidget(this, PreferenceUtil(this).authKey)
        }

        findViewById<RadioButton>(R.id.update).setOnClickListener{
            // Manual mode stores manualUpdateValue and cancels the periodic widget update.
            PreferenceUtil(this).setString(updateModeKey,manualUpdateValue)
            widgetUtil.unregisterAutoUpdateWidget(this)
        }

        findViewById<LinearLayout>(R.id.widgetStyle).setOnClickListener {
            moveWidgetStyle()
        }

        // 자동로그인 설정
        findViewById<ImageView>(R.id.autoLogin).setOnClickListener {
            // Turning auto-login off needs the user to confirm a dialog, because it disables the
            // widget. Turning it on applies immediately.
            if (autoLoginBoolean) {
                val dialog = DialogUtil(this)
                dialog.showTitle2Dialog(this, "자동 로그인 해제 안내", "자동 로그인 설정을 해제 하시면 위젯 사용이 불가능합니다.", "설정유지", "해제하기")
                dialog.setOnClickListener { confirmed ->
                    if (confirmed) {
                        widgetNumAndAutoLoginEnabled(false)
                    }
                }
            } else {
                widgetNumAndAutoLoginEnabled(true)
            }
        }

        //fido 추가
        val fidoYN = dc.`ȒƏˎ͌`(-871514507)
        // fidoYNValue holds the "not registered" value. It serves as the preference default, the
        // value compared against, and the value written back on reset.
        var fidoYNValue = dc.`_̑ǒʒˏ`(-695452674)
        var fidoPref = PreferenceUtil(this)

        // A missing preference equals the default, so a fresh install lands in this branch and
        // writes the default back. A stored value matching neither branch leaves fidoBoolean at
        // false and the toggle image unchanged.
        if(fidoPref.getString(fidoYN, fidoYNValue) == dc.`_̑ǒʒˏ`(-695452674)){
            fidoBoolean = false
            fidoPref.setString(fidoYN, fidoYNValue)
            setImg(findViewById<ImageView>(R.id.isFido), fidoBoolean)
        }else if(fidoPref.getString(fidoYN, fidoYNValue) == dc.`ʒ͍̒͏`(1982052568)){
            fidoBoolean = true
            fidoPref.setString(fidoYN, dc.`ʒ͍̒͏`(1982052568))
            setImg(findViewById<ImageView>(R.id.isFido), fidoBoolean)
        }

        // Tapping the toggle while FIDO is on asks to reset it, and the reset only writes the
        // preference and repaints. While FIDO is off, tapping starts FidoUtil discovery.
        findViewById<ImageView>(R.id.isFido).setOnClickListener {
            if (fidoBoolean) {
                val dialog = DialogUtil(this)
                dialog.showTitleinfo2Dialog(this, "간편 인증 초기화 안내", "간편 인증 설정을 초기화 하시겠습니까?", "‘간편 인증 설정 초기화' 하실 경우\n등록된 PIN/생체인증 정보 모두 삭제됩니다. ", "취소", "초기화")
                dialog.setOnClickListener { confirmed ->
                    if (confirmed) {
                        fidoPref.setString(fidoYN, fidoYNValue)
                        fidoBoolean = false
                        setImg(findViewById<ImageView>(R.id.isFido), fidoBoolean)
                    }
                }
            } else {
                fidoDiscover()
            }
        }


        //알림 설정 상태
        noticeAlarmYn = (responseDTO.noticeAlarmYn == dc.`_̌ȏ͎ɑ`(1312619193))
        advertAlarmYn = (responseDTO.advertAlarmYn == dc.`_̌ȏ͎ɑ`(1312619193))
        pushAlarmYn = (responseDTO.pushAlarmYn == dc.`_̌ȏ͎ɑ`(1312619193))
        // Each flag is true only when the server field equals the same value that
        // alarmSettingUpdate sends for "enabled". The total switch is on only when all three are
        // on.
        alertBoolean = noticeAlarmYn && advertAlarmYn && pushAlarmYn
        updatePushSwitch()

        //알림설정 버튼 클릭
        findViewById<ImageView>(R.id.totalAlarm).setOnClickListener{
            // The total switch sends the same negated value for all three flags. With notice on,
            // advert off and push on, alertBoolean is false, so all three are sent as on.
            alarmSettingUpdate(!(alertBoolean), !(alertBoolean), !(alertBoolean), findViewById(R.id.totalAlarm))
        }

        findViewById<ImageView>(R.id.noticeAlarm).setOnClickListener {
            // Each single switch flips only its own flag and resends the other two unchanged. The
            // fields change only after the server replies.
            alarmSettingUpdate(!(noticeAlarmYn), advertAlarmYn, pushAlarmYn,findViewById(R.id.noticeAlarm))
        }

        findViewById<ImageView>(R.id.advertAlarm).setOnClickListener {
            alarmSettingUpdate(noticeAlarmYn, !(advertAlarmYn),pushAlarmYn, findViewById(R.id.advertAlarm))
        }

        findViewById<ImageView>(R.id.pushAlarm).setOnClickListener {
            alarmSettingUpdate(noticeAlarmYn, advertAlarmYn, !(pushAlarmYn), findViewById(R.id.pushAlarm))
        }

        //마이앱 FAQ
        findViewById<LinearLayout>(R.id.appFAQ).setOnClickListener {
            val intent = Intent(this, SettingWebviewActivity::class.java).apply{
                // FLAG_ACTIVITY_NO_HISTORY keeps the web view out of the back stack once the user
                // leaves it.
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                putExtra(dc.`ʒ͍̒͏`(1982050568), responseDTO.myPhoneFaqLink)
                putExtra(dc.`_̑ǒʒˏ`(-695445954), "마이알뜰폰 앱 FAQ")
            }
            startActivity(intent)
        }

        // 오픈소스 라이센스
        findViewById<LinearLayout>(R.id.openSource).setOnClickListener {
            val intent = Intent(this, SettingWebviewActivity::class.java).apply{
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                putExtra(dc.`ʒ͍̒͏`(1982050568), responseDTO.opensourceLicenseLink)
                putExtra(dc.`_̑ǒʒˏ`(-695445954), "오픈소스 라이선스")
            }
            startActivity(intent)
        }

        // 버전 확인 및 업데이트
        val verName = packageManager.getPackageInfo(packageName, 0).versionName
        // The shown version is the installed versionName with a fixed prefix string added in
        // front.
        findViewById<TextView>(R.id.device_version).text = dc.`ɍȎʒ̎`(1178568655) + verName
        // Both version strings have the same substring removed and are parsed as Double. A
        // remainder that is not a number throws NumberFormatException. responseDTO.version is
        // non-null here because onCreate calls makeView only in that case.
        val appVer = verName.toString().replace(dc.`ɍȎʒ̎`(1178567751), "").toDouble()
        val curVer = responseDTO.version!!.replace(dc.`ɍȎʒ̎`(1178567751), "").toDouble()
        // Versions are compared as numbers. For example, with appVer 101.0 and curVer 102.0, the
        // label is hidden, the arrow icon is shown and the store row opens goMarket. With equal or
        // newer installed versions, the row gets no click listener.
        if (appVer < curVer) {
            findViewById<TextView>(R.id.version).visibility = View.GONE
            findViewById<ImageView>(R.id.version_right_icon).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.open_store).setOnClickListener {
                goMarket(responseDTO)
            }

        } else {
            findViewById<ImageView>(R.id.version_right_icon).visibility = View.GONE
            findViewById<TextView>(R.id.version).visibility = View.VISIBLE
        }


    }
    /**
     * Called from makeView and again after a successful widget phone number update, so it must be
     * safe to run more than once.
     */
    fun makePhoneInfo(){

        // This only ever sets autoLoginBoolean to true. When the preference does not match, the
        // current field value is kept and then written back through widgetNumAndAutoLoginEnabled.
        if (PreferenceUtil(this).localAutoLoginYn == dc.`_̌ȏ͎ɑ`(1312619193)) {
            autoLoginBoolean = true
        }
        widgetNumAndAutoLoginEnabled(autoLoginBoolean)

        // The header shows the first circuit flagged for the widget. When no circuit is flagged,
        // widgetCircuit is null and the branches below use their fallbacks.
        val widgetCircuit = circuitInfoList.find { it.widgetPhoneNumYn }
        try {
            val imgUrl = widgetCircuit?.brandImageUrl
            // A missing or empty URL is turned into an exception so that the catch loads the same
            // fallback image used when Glide itself throws.
            if (imgUrl.isNullOrEmpty()) throw Exception("null")
            Glide.with(this).load(imgUrl).into(findViewById(R.id.brandImg))
        } catch (e: Exception) {
            Glide.with(this).load(dc.`ȓˍʎǑ`(382710589)).into(findViewById(R.id.brandImg))
        }

        findViewById<TextView>(R.id.payment_name).text = "${widgetCircuit?.bizrNm} ${widgetCircuit?.prodNm}"

        var phoneNum = widgetCircuit?.telNum
        // An empty string replaces null so that the non-null assertion on the next call cannot
        // fail.
        if(phoneNum.isNullOrEmpty()) phoneNum = ""

        findViewById<TextView>(R.id.phoneNum).text = UtilControll.phoneNumMasking(phoneNum!!)

        // With no widget circuit, the representative-circuit label keeps whatever visibility it
        // already had.
        if(widgetCircuit != null) {

            if(widgetCircuit.repCircuitYn){
                findViewById<TextView>(R.id.repCircuitYn).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.repCircuitYn).visibility = View.GONE
            }
        }
    }

    /**
     * Discovery reports the device's authenticators through FidoUtil.allAuthenticator and
     * FidoUtil.regAuthenticator, which are read only inside the success branch of the callback.
     */
    fun fidoDiscover() {
        FidoUtil.discover(this, object : FidoUtil.FidoCallbackHandler {
            override fun callBackHandler(retCode: String, fidoApiDto: FidoApiDto) {
                when (retCode) {
                    dc.`ʎ̏͌ʓ`(-448311542) -> {
                        // With nothing registered yet, PASSCODE is registered straight away. When
                        // something is registered, the fingerprint offer appears only if the
                        // device lists FINGERPRINT and it is not registered. Otherwise the
                        // callback does nothing.
                        if(FidoUtil.regAuthenticator!!.size == 0){
                            fidoReg("PASSCODE")
                        }else{
                            if((FidoUtil.allAuthenticator!!.contains("FINGERPRINT") && !FidoUtil.regAuthenticator!!.contains("FINGERPRINT"))){
                                DialogUtil(this@SettingActivity).run {
                                    showTitle2Dialog(this@SettingActivity, "알림", "보안 비밀번호 대신 지문을 사용하시겠습니까? \n" + "설정 > 인증 > 인증방법 설정에서 설정 할 수 있습니다.", "취소", "확인")
                                    setOnClickListener {
                                        if (it) {
                                            fidoReg("FINGERPRINT")
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This return code is deliberately ignored and shows no dialog. "ER0007" gets
                    // a fixed message about fingerprint enrolment, and any other code shows the
                    // description from fidoApiDto.
                    dc.`ȒƏˎ͌`(-871516491) -> {}
                    "ER0007" -> networkError("휴대폰에 지문이 등록되지 않았습니다.\n\"설정 > 생체인식 및 보안 > 지문\" 또는 \"설정 > Touch ID 및 암호\"에서 지문등록 후 다시시도해주세요. ", retCode)
                    else ->    networkError(fidoApiDto.retDescription, "")
                }
            }
        })
    }

    /**
     * On success this writes the same preference key and "registered" value that makeView reads,
     * so the FIDO toggle stays on the next time the screen opens.
     */
    fun fidoReg(uvType: String) {
        FidoUtil.reg(this, uvType, object : FidoUtil.FidoCallbackHandler {
            override fun callBackHandler(retCode: String, fidoApiDto: FidoApiDto) {
                when (retCode) {
                    dc.`ʎ̏͌ʓ`(-448311542) -> {
                        fidoBoolean = true
                        val pref = PreferenceUtil(this@SettingActivity)
                        pref.setString(dc.`ȒƏˎ͌`(-871514507), dc.`ʒ͍̒͏`(1982052568))
                        setImg(findViewById<ImageView>(R.id.isFido), fidoBoolean)
                        // The chosen uvType is saved under its own key, separate from the on/off
                        // value.
                        pref.setString(dc.`ʎ̏͌ʓ`(-448482798), uvType)
                        val dialog = DialogUtil(this@SettingActivity)
                        // Only the uvType matching this value also calls setBiometicsInfo and
                        // shows the PIN message. Every other uvType shows the fingerprint message.
                        if (uvType == dc.`ɍȎʒ̎`(1178595015)) {
                            PreferenceUtil(this@SettingActivity).setBiometicsInfo()
                            dialog.showTitle1Dialog(this@SettingActivity, "등록완료", "PIN 번호 등록이 완료 되었습니다.", "확인")
                        } else {
                            dialog.showTitle1Dialog(this@SettingActivity, "등록완료", "지문 등록이 완료 되었습니다.", "확인")
                        }
                        dialog.setOnClickListener { }
                    }
                    dc.`ȒƏˎ͌`(-871516491) -> {}
                    "ER0007" -> networkError("휴대폰에 지문이 등록되지 않았습니다.\n\"설정 > 생체인식 및 보안 > 지문\" 또는 \"설정 > Touch ID 및 암호\"에서 지문등록 후 다시시도해주세요. ", retCode)
                    else ->    networkError(fidoApiDto.retDescription, "")

                }
            }
        })
    }

    /**
     * Assigned in onCreate from the decrypted intent extra. makeView, and goMarket through it,
     * read the field after that.
     */
    lateinit var responseDTO: ResponseSettingDTO

    /**
     * The auth key and phone number are encrypted on each call. platform and udid reuse the values
     * encrypted when the activity was created.
     */
    fun widgetPhoneNumUpdate(phoneNum: String) {
        val prefUtil = PreferenceUtil(this@SettingActivity)
        var authKey = aes256.enc(prefUtil.authKey).toString()
        val encPhoneNum = aes256.enc(phoneNum).toString()
        Http.api.widgetPhoneNumUpdate(authKey, platform, encPhoneNum, udid).enqueue(object :
            Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val responseDTO : ResponseDTO
                // A null body or a failed decryption or parse lands here, shows the generic error
                // and returns before any field changes.
                try {
                    responseDTO = ResponseDTO(aes256.dec(response.body()).toString()).also { it.init() }
                } catch (e: Exception) {
                    Log.d(TAG, "파싱오류")
                    networkError("", "")
                    return
                }
                // A transport-level code mismatch goes to the retry dialog below. A match with a
                // different result code goes to networkError with errorDesc.
                if (responseDTO.code == dc.`Ȕ̓ɔ͔`(-944223269)) {
                    if (responseDTO.resultCd == dc.`_̑ǒʒˏ`(-695443770)) {
                        // The list is replaced, not appended to, so after this it holds only the
                        // server's current circuits. The raw JSON array is also saved for the
                        // widget.
                        responseDTO.circuitInfoList()?.let { plist ->
                            circuitInfoList = mutableListOf<SettingWidget>()
                            for (i in 0 until plist.length()) {
                                val pinfo: JSONObject = plist.getJSONObject(i)
                                val repCircuitYn: Boolean = pinfo.getString(dc.`ʎ̏͌ʓ`(-448473446)) == dc.`_̌ȏ͎ɑ`(1312619193)
                                val widgetPhoneNumYn: Boolean = pinfo.getString(dc.`ɍȎʒ̎`(1178570119)) == dc.`_̌ȏ͎ɑ`(1312619193)
                                circuitInfoList.add(SettingWidget(repCircuitYn, widgetPhoneNumYn, pinfo.getString(dc.`ʎ̏͌ʓ`(-448487894)), pinfo.getString(dc.`ʒ͍̒͏`(1982058120)), pinfo.getString(dc.`ɍȎʒ̎`(1178598031)), pinfo.getString(dc.`ʎ̏͌ʓ`(-448487134))))
                            }
                            WidgetUtil().saveWidgetPhoneNumbers(this@SettingActivity, plist, "","")
                        }
                        // Refreshes the header from the new list, which picks up the circuit the
                        // server now flags.
                        makePhoneInfo()
                        // The widget API is called only when a widget exists and the stored
                        // auto-login preference matches the enabled value.
                        if (WidgetUtil().isExistWidget(this@SettingActivity) && prefUtil.localAutoLoginYn == dc.`_̌ȏ͎ɑ`(1312619193)) { //기존 위젯을 업데이트 시킴
                            WidgetUtil().callWidgetAPI(this@SettingActivity, prefUtil.authKey, false)
                        }
                    } else{
                        networkError(responseDTO.errorDesc, "")
                    }
                } else {
                    val dialog = DialogUtil(this@SettingActivity)
                    dialog.showTitle1Dialog(this@SettingActivity, "알림", responseDTO.errorDesc, "확인")
                    dialog.setOnClickListener { confirmed ->
                        if (confirmed) {
                            // Confirming the dialog resends the same number. Each further code
                            // mismatch shows the dialog again, so retries continue for as long as
                            // the user confirms.
                            widgetPhoneNumUpdate(phoneNum)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                networkError("", "")
            }
        })
    }

    /**
     * A null or empty message is replaced by the default server-communication text.
     */
    fun networkError(message: String, code: String) {
        val finalMessage = if (message.isNullOrEmpty()) {
            "서버와 통신할 수 없습니다. 잠시 후 다시 시도해 주세요."
        } else {
            message
        }

        val dialog = DialogUtil(this)
        dialog.showTitle1Dialog(this, "알림", finalMessage, "확인")
        dialog.setOnClickListener { }
    }

    /**
     * The parameters are the wanted states for all three flags. The request always carries all
     * three values.
     */
    fun alarmSettingUpdate(noticeAlarmYn: Boolean, advertAlarmYn: Boolean, pushAlarmYn: Boolean, button: ImageView){

        val resultNoticeAlarm = if (noticeAlarmYn) dc.`_̌ȏ͎ɑ`(1312619193) else dc.`Ȕ̓ɔ͔`(-944192957)
        val resultAdvertAlarm = if (advertAlarmYn) dc.`_̌ȏ͎ɑ`(1312619193) else dc.`Ȕ̓ɔ͔`(-944192957)
        val resultPushAlarm = if (pushAlarmYn) dc.`_̌ȏ͎ɑ`(1312619193) else dc.`Ȕ̓ɔ͔`(-944192957)

        // These locals shadow the Boolean parameters, so from here on the names refer to the
        // encrypted strings sent to the server.
        val noticeAlarmYn = aes256.enc(resultNoticeAlarm).toString()
        val advertAlarmYn = aes256.enc(resultAdvertAlarm).toString()
        val authKey = aes256.enc(PreferenceUtil(this).authKey).toString()
        val fcmToken = aes256.enc(Constants.FCMToken).toString()
        val pushAlarmYn = aes256.enc(resultPushAlarm).toString()

        Http.api.alarmSettingUpdate(authKey,  platform,  udid,  fcmToken,  noticeAlarmYn,  advertAlarmYn,  pushAlarmYn).enqueue(object :
            Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val responseDTO : ResponseDTO
                try {
                    responseDTO = ResponseDTO(aes256.dec(response.body()).toString()).also { it.init() }
                } catch (e: Exception) {
                    networkError("", "")
                    return
                }
                if (responseDTO.code == dc.`Ȕ̓ɔ͔`(-944223269)) {
                    if (responseDTO.resultCd == "0000") {
                        // The fields are set from the server's resultData rather than from the
                        // values sent, so the switches show what the server stored.
                        this@SettingActivity.noticeAlarmYn = (responseDTO.resultData?.getString(dc.`ȒƏˎ͌`(-871527299)).toString() == dc.`_̌ȏ͎ɑ`(1312619193))
                        this@SettingActivity.advertAlarmYn = (responseDTO.resultData?.getString(dc.`ʒ͍̒͏`(1982070776)).toString() == dc.`_̌ȏ͎ɑ`(1312619193))
                        this@SettingActivity.pushAlarmYn = (responseDTO.resultData?.getString(dc.`_̌ȏ͎ɑ`(1312785345)).toString() == dc.`_̌ȏ͎ɑ`(1312619193))
                        // alarmAlert runs before updatePushSwitch. checkTotalAlert therefore
                        // paints the total switch with the old alertBoolean, and updatePushSwitch
                        // then repaints it from the three new flags.
                        alarmAlert(button)
                        updatePushSwitch()
                    } else {
                        val dialog = DialogUtil(this@SettingActivity)
                        dialog.showTitle1Dialog(this@SettingActivity, "알림", responseDTO.resultDesc, "확인")
                        dialog.setOnClickListener { }
                    }
                } else {
                    networkError(responseDTO.errorDesc, "")
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                networkError("", "")
            }
        })
    }

    /**
     * The tapped button is matched by reference against each switch view. The dialog states
     * consent or withdrawal for that flag, using its value after the server reply and today's
     * date.
     */
    fun alarmAlert(button: ImageView){
        if(button == findViewById<ImageView>(R.id.totalAlarm)){
            checkTotalAlert()
        }else if(button == findViewById<ImageView>(R.id.noticeAlarm)) {
            if (noticeAlarmYn) {
                val dialog = DialogUtil(this)
                dialog.showTitle1DialogDismiss(
                    this,
                    "알림 수신 동의",
                    "(주)Acme\n" +
                            date.yyyymmdd() + "\n\n" +
                            "공지/혜택 알림 수신(선택) 수신 동의 : 동의",
                    "확인"
                )
            } else {
                val dialog = DialogUtil(this)
                dialog.showTitle1DialogDismiss(
                    this,
                    "알림 수신 해제",
                    "(주)Acme\n" +
                            date.yyyymmdd() + "\n\n" +
                            "공지/혜택 알림 수신(선택) 수신 동의 : 철회",
                    "확인"
                )
            }
        }else if(button == findViewById<ImageView>(R.id.advertAlarm)){
            if (advertAlarmYn) {
                val dialog = DialogUtil(this)
                dialog.showTitle1DialogDismiss(
                    this,
                    "알림 수신 동의",
                    "(주)Acme\n" +
                            date.yyyymmdd() + "\n\n" +
                            "광고 알림 수신(선택) 수신 동의 : 동의",
                    "확인"
                )
            } else {
                val dialog = DialogUtil(this)
                dialog.showTitle1DialogDismiss(
                    this,
                    "알림 수신 해제",
                    "(주)Acme\n" +
                            date.yyyymmdd() + "\n\n" +
                            "광고 알림 수신(선택) 수신 동의 : 철회",
                    "확인"
                )
            }
        }else if(button == findViewById<ImageView>(R.id.pushAlarm)){
            if (pushAlarmYn) {
                val dialog = DialogUtil(this)
                dialog.showTitle1DialogDismiss(
                    this,
                    "알림 수신 동의",
                    "(주)Acme\n" +
                            date.yyyymmdd() + "\n\n" +
                            "일반 알림 수신(선택) 수신 동의 : 동의",
                    "확인"
                )
            } else {
                val dialog = DialogUtil(this)
                dialog.showTitle1DialogDismiss(
                    this,
                    "알림 수신 해제",
                    "(주)Acme\n" +
                            date.yyyymmdd() + "\n\n" +
                            "일반 알림 수신(선택) 수신 동의 : 철회",
                    "확인"
                )
            }
        }
    }

    /**
     * The two conditions below are exact opposites, so exactly one of them runs, and alertBoolean
     * always equals the AND of the three flags afterwards.
     */
    fun updatePushSwitch() {

        setImg(findViewById<ImageView>(R.id.noticeAlarm), noticeAlarmYn)
        setImg(findViewById<ImageView>(R.id.advertAlarm), advertAlarmYn)
        setImg(findViewById<ImageView>(R.id.pushAlarm), pushAlarmYn)

        if(noticeAlarmYn && advertAlarmYn && pushAlarmYn){
            alertBoolean = true
            setImg(findViewById<ImageView>(R.id.totalAlarm), alertBoolean)
        }

        if(!noticeAlarmYn || !advertAlarmYn || !pushAlarmYn){
            alertBoolean = false
            setImg(findViewById<ImageView>(R.id.totalAlarm), alertBoolean)
        }
    }

    /**
     * It takes responseDTO as a parameter and reads storeType and updateStoreUrl from it.
     */
    fun goMarket(responseDTO: ResponseSettingDTO) {

        var intent = Intent()

        intent.action = dc.`ʒ͍̒͏`(1982046976)
        // When storeType contains this value, the server's updateStoreUrl is opened with no
        // fallback. Otherwise a fixed store-app URI is tried first.
        if (responseDTO.storeType.contains(dc.`_̑ǒʒˏ`(-695441266))) {
            intent.data = Uri.parse(responseDTO.updateStoreUrl)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            try {
                intent.data = Uri.parse("onestore://common/product/com.example.app")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                intent.data = Uri.parse("http://onesto.re/dnload")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    /**
     * The parameter shadows the field, so the field is written explicitly through this before the
     * toggle is repainted.
     */
    fun widgetNumAndAutoLoginEnabled(autoLoginBoolean : Boolean){
        findViewById<LinearLayout>(R.id.widgetNum).isEnabled = autoLoginBoolean
        findViewById<RadioButton>(R.id.autoUpdate).isEnabled = autoLoginBoolean
        findViewById<RadioButton>(R.id.update).isEnabled = autoLoginBoolean

        this.autoLoginBoolean = autoLoginBoolean
        setImg(findViewById<ImageView>(R.id.autoLogin), this.autoLoginBoolean)

        // Also persists the state as "N" or "Y" and dims the widget row and the refresh-time group
        // to 0.4 alpha while disabled.
        if (!autoLoginBoolean) {
            PreferenceUtil(this).setAutoLoginYN("N")
            findViewById<LinearLayout>(R.id.widgetNum).alpha = 0.4F
            findViewById<RadioGroup>(R.id.refreshTime).alpha = 0.4F
        } else {
            PreferenceUtil(this).setAutoLoginYN("Y")
            findViewById<LinearLayout>(R.id.widgetNum).alpha = 1F
            findViewById<RadioGroup>(R.id.refreshTime).alpha = 1F
        }

        // A widget update is sent whenever a widget exists, so every call, including the one from
        // makePhoneInfo, refreshes it.
        if (WidgetUtil().isExistWidget(this@SettingActivity)) { //기존 위젯을 업데이트 시킴
            WidgetUtil().sendWidgetUpdate(this@SettingActivity)
        }

    }
    /**
     * Shows a dialog only when all three flags agree. Mixed states, such as notice on with the
     * other two off, show nothing.
     */
    private fun checkTotalAlert() {
        if (noticeAlarmYn && advertAlarmYn && pushAlarmYn) {
            setImg(findViewById<ImageView>(R.id.totalAlarm), alertBoolean)
            val dialog = DialogUtil(this)
            dialog.showTitle1DialogDismiss(
                this,
                "알림 수신 동의",
                "(주)Acme\n" +
                        date.yyyymmdd() + "\n\n" +
                        "고객 혜택 제공을 위한 정보.광고 수신(선택) 수신 동의 : 동의",
                "확인"
            )
        } else if (!noticeAlarmYn && !advertAlarmYn && !pushAlarmYn) {
            // At this point alertBoolean still holds its value from before the server reply.
            // updatePushSwitch sets it afterwards.
            setImg(findViewById<ImageView>(R.id.totalAlarm), alertBoolean)
            val dialog = DialogUtil(this)
            dialog.showTitle1DialogDismiss(
                this,
                "알림 수신 해제",
                "(주)Acme\n" +
                        date.yyyymmdd() + "\n\n" +
                        "고객 혜택 제공을 위한 정보.광고 수신(선택) 수신 동의 : 철회",
                "확인"
            )
        }
    }
    /**
     * The isFido check compares view references, so only the FIDO toggle also dims or restores the
     * FIDO row.
     */
    fun setImg(imageView: ImageView, boolean: Boolean){
        if(boolean){
            imageView.setImageResource(R.drawable.toggle_on)

            if(imageView == findViewById<ImageView>(R.id.isFido)){
                findViewById<LinearLayout>(R.id.fido).alpha = 1F
            }

        }else{
            imageView.setImageResource(R.drawable.toggle_off)
            if(imageView == findViewById<ImageView>(R.id.isFido)){
                findViewById<LinearLayout>(R.id.fido).alpha = 0.4F
            }
        }
    }
    /**
     * NEW_TASK together with CLEAR_TOP means that if WidgetSettingActivity is already in the task,
     * the activities above it are cleared instead of a second copy being stacked.
     */
    private fun moveWidgetStyle() {
        val intent = Intent(this, WidgetSettingActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
    }

}
