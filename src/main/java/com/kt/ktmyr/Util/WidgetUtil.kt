/*
 * Does the widget's work outside WidgetProvider: which line it shows (kept in PreferenceUtil),
 * fetching that line's data from the server, drawing it with RemoteViews, and the hourly alarm.
 * The flow runs like this: saveWidgetPhoneNumbers keeps the numbers, callWidgetAPI reads them and
 * fetches, and show draws the answer on every WidgetProvider id. A failed fetch leaves the last
 * drawing in place. registerAutoUpdateWidget and sendWidgetUpdate only send broadcasts to
 * WidgetProvider, which decides what to do with them. The companion's keys and actions are shared
 * with those callers.
 */
package com.kt.ktmyr.Util

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import com.google.gson.Gson
import com.kt.ktmyr.Common.Constants
import com.kt.ktmyr.R
import com.kt.ktmyr.data.DTO.ResponseDTO
import com.kt.ktmyr.data.DTO.WidgetData
import com.kt.ktmyr.data.Http
import com.kt.ktmyr.data.aes256
import com.kt.ktmyr.widget.WidgetProvider
import com.xshield.dc
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Drives the home-screen widget (widget.WidgetProvider): its line, its data, its periodic update. */
class WidgetUtil {
    companion object {
        const val WIDGET_PHONE_NUM = "widgetPhoneNum"
        const val REP_PHONE_NUM = "repPhoneNum"
        /**
         * WIDGET_STYLE holds STYLE_WHITE or STYLE_BLACK; any value other than STYLE_BLACK draws
         * white.
         */
        const val WIDGET_STYLE = "widgetStyle"
        const val STYLE_WHITE = "white"
        const val STYLE_BLACK = "black"
        /**
         * These are the actions WidgetProvider receives from the hourly alarm and from the
         * widget's refresh button.
         */
        const val ACTION_AUTO_UPDATE = "com.kt.ktmyr.widget.AUTO_UPDATE"
        const val ACTION_REFRESH = "com.kt.ktmyr.widget.REFRESH"
        const val EXTRA_AUTH_KEY = "authKey"
        /**
         * Every text view whose colour follows the style. A text view added to the layout but
         * missing here keeps the layout's own colour.
         */
        private val TEXTS = intArrayOf(R.id.widgetPhoneNum, R.id.widgetRefresh, R.id.dataRemain, R.id.voiceRemain, R.id.smsRemain,
            R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4)
    }

    /** An update of every widget each hour, carrying the auth key. */
    fun registerAutoUpdateWidget(context: Context, authKey: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake a sleeping device, so an update that falls due waits
        // until it wakes. The first update comes an hour after registering, and the system may
        // batch repeating alarms, so the hour is not exact.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_HOUR, autoUpdateIntent(context, authKey))
    }

    fun unregisterAutoUpdateWidget(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // cancel matches PendingIntents by request code and intent fields, not by extras, so the
        // empty auth key here still finds the registered alarm.
        alarmManager.cancel(autoUpdateIntent(context, ""))
    }

    /**
     * With request code 0 there is one alarm intent. FLAG_UPDATE_CURRENT writes the newest auth
     * key into it when it already exists.
     */
    private fun autoUpdateIntent(context: Context, authKey: String): PendingIntent =
        PendingIntent.getBroadcast(context, 0,
            Intent(context, WidgetProvider::class.java).setAction(ACTION_AUTO_UPDATE).putExtra(EXTRA_AUTH_KEY, authKey),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    /**
     * Keeps the widget's line and the representative line from the server's line list (read as
     * SettingActivity reads the list widgetPhoneNumUpdate answers); the given numbers stand where the
     * list flags none.
     */
    fun saveWidgetPhoneNumbers(context: Context, list: JSONArray, widgetPhoneNum: String, repPhoneNum: String) {
        var widgetNum = widgetPhoneNum
        var repNum = repPhoneNum
        for (i in 0 until list.length()) {
            val line = list.getJSONObject(i)
            // A line counts when its flag equals the value that dc.`_̌ȏ͎ɑ`(1312619193) returns; if
            // several lines carry it, the last one wins. A missing key makes getString throw, and
            // then nothing is saved.
            if (line.getString(dc.`ɍȎʒ̎`(1178570119)) == dc.`_̌ȏ͎ɑ`(1312619193)) widgetNum = line.getString(dc.`ʎ̏͌ʓ`(-448487894))
            if (line.getString(dc.`ʎ̏͌ʓ`(-448473446)) == dc.`_̌ȏ͎ɑ`(1312619193)) repNum = line.getString(dc.`ʎ̏͌ʓ`(-448487894))
        }
        val pref = PreferenceUtil(context)
        pref.setString(WIDGET_PHONE_NUM, widgetNum)
        pref.setString(REP_PHONE_NUM, repNum)
    }

    fun isExistWidget(context: Context): Boolean = widgetIds(context).isNotEmpty()

    private fun widgetIds(context: Context): IntArray =
        AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, WidgetProvider::class.java))

    /**
     * Fetches the data of the kept line (the representative one when none is kept) and shows it on
     * every widget. A failure leaves the widgets as they are; it is told when the widget's own
     * refresh button asked (byUser).
     */
    fun callWidgetAPI(context: Context, authKey: String, byUser: Boolean) {
        Http.init(context)
        val pref = PreferenceUtil(context)
        // An empty widget number falls back to the representative line. If both are empty, an
        // empty number is encrypted and sent.
        val phoneNum = pref.getString(WIDGET_PHONE_NUM).ifEmpty { pref.getString(REP_PHONE_NUM) }
        Http.api.widgetInfo(aes256.enc(authKey).toString(), aes256.enc(Constants.platform).toString(),
            aes256.enc(phoneNum).toString(), aes256.enc(Constants.udid).toString()).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val data = try {
                    val responseDTO = ResponseDTO(aes256.dec(response.body()).toString()).also { it.init() }
                    // This is the same success check as in MainActivity. A missing resultData
                    // gives the text "null", which Gson turns into null, so that case also ends in
                    // failed.
                    if (responseDTO.code == dc.`Ȕ̓ɔ͔`(-944223269) && responseDTO.resultCd == dc.`_̑ǒʒˏ`(-695443770))
                        Gson().fromJson(responseDTO.resultData.toString(), WidgetData::class.java)
                    else null
                } catch (e: Exception) {
                    null
                }
                // Both outcomes arrive on the main thread through Http's callback executor, so the
                // Toast and the widget update run there.
                if (data != null) show(context, data) else failed(context, byUser)
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                failed(context, byUser)
            }
        })
    }

    private fun failed(context: Context, byUser: Boolean) {
        if (byUser) Toast.makeText(context, "위젯 정보를 가져올 수 없습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show()
    }

    /** Asks every widget to update (WidgetProvider.onUpdate). */
    fun sendWidgetUpdate(context: Context) {
        // The explicit WidgetProvider component sends the broadcast only to this app's provider,
        // and it carries all of the provider's current ids.
        context.sendBroadcast(Intent(context, WidgetProvider::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds(context)))
    }

    /**
     * Draws every widget in the kept style: the line's data, or without data or with auto-login
     * turned off ("N", as the settings store it) the auto-login notice.
     */
    fun show(context: Context, data: WidgetData?) {
        val views = RemoteViews(context.packageName, R.layout.widget_layout)
        // The style is read again on every draw, so a change to WIDGET_STYLE shows on the next
        // update.
        val black = PreferenceUtil(context).getString(WIDGET_STYLE) == STYLE_BLACK
        views.setInt(R.id.widgetRoot, "setBackgroundColor", if (black) Color.BLACK else Color.WHITE)
        for (id in TEXTS) views.setTextColor(id, if (black) Color.WHITE else Color.BLACK)
        // notice is true when there is no data or auto-login is "N". The never-set value "" still
        // shows data.
        val notice = data == null || PreferenceUtil(context).localAutoLoginYn == "N"
        // updateAppWidget replaces each widget's whole view with this one. Texts and links from an
        // earlier draw that this one does not set therefore fall back to the layout's defaults.
        views.setViewVisibility(R.id.widgetData, if (notice) View.GONE else View.VISIBLE)
        // data == null is already covered by notice; it is checked again so that Kotlin
        // smart-casts data in the else branch.
        if (notice || data == null) {
            views.setTextViewText(R.id.widgetPhoneNum, context.getString(R.string.widget_login))
        } else {
            views.setTextViewText(R.id.widgetPhoneNum, UtilControll.phoneNumMasking(data.phoneNum))
            remain(views, R.id.dataRemain, R.id.dataBar, "데이터 " + data.dataRemain, data.dataRemainPercent)
            remain(views, R.id.voiceRemain, R.id.voiceBar, "음성 " + data.voiceRemain, data.voiceRemainPercent)
            remain(views, R.id.smsRemain, R.id.smsBar, "문자 " + data.smsRemain, data.smsRemainPercent)
            menu(context, views, R.id.menu1, data.menuButtonName_1, data.menuButtonLink_1)
            menu(context, views, R.id.menu2, data.menuButtonName_2, data.menuButtonLink_2)
            menu(context, views, R.id.menu3, data.menuButtonName_3, data.menuButtonLink_3)
            menu(context, views, R.id.menu4, data.menuButtonName_4, data.menuButtonLink_4)
        }
        // Request code 1 keeps this PendingIntent apart from the alarm's code 0. The intent
        // carries no auth key extra.
        views.setOnClickPendingIntent(R.id.widgetRefresh, PendingIntent.getBroadcast(context, 1,
            Intent(context, WidgetProvider::class.java).setAction(ACTION_REFRESH), PendingIntent.FLAG_IMMUTABLE))
        // Every widget id gets the same views.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetIds(context), views)
    }

    private fun remain(views: RemoteViews, textId: Int, barId: Int, text: String, percent: String) {
        views.setTextViewText(textId, text)
        // percent is read as a decimal and truncated: "42.7" fills 42 of 100, and any text that is
        // not a number fills 0.
        views.setProgressBar(barId, 100, percent.toDoubleOrNull()?.toInt() ?: 0, false)
    }

    private fun menu(context: Context, views: RemoteViews, id: Int, name: String, link: String) {
        views.setTextViewText(id, name)
        // Each menu uses its view id as the request code, which keeps the four PendingIntents
        // apart even when two links are equal. NEW_TASK is needed because the start comes from
        // outside any activity.
        views.setOnClickPendingIntent(id, PendingIntent.getActivity(context, id,
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE))
    }
}
