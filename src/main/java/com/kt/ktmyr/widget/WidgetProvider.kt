/*
 * Turns widget broadcasts into one update each, which either fetches fresh line data or shows only
 * the notice. System updates and the refresh button use the auth key kept in preferences. The
 * hourly alarm carries its own key in the intent. onEnabled and onDisabled start and stop that
 * alarm as the first widget appears and the last one goes.
 */
package com.kt.ktmyr.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import com.kt.ktmyr.Util.PreferenceUtil
import com.kt.ktmyr.Util.WidgetUtil
import com.xshield.dc

/**
 * The home-screen widget: the kept line's remaining data, voice and SMS with the server's menu
 * links, updated by the system, by the hourly update, by its refresh button and by the settings.
 */
class WidgetProvider : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // A missing key extra becomes "", which is passed on to callWidgetAPI unchanged.
            WidgetUtil.ACTION_AUTO_UPDATE -> update(context, intent.getStringExtra(WidgetUtil.EXTRA_AUTH_KEY) ?: "", false)
            // byUser true marks the refresh button as the trigger, unlike the system and hourly
            // updates.
            WidgetUtil.ACTION_REFRESH -> update(context, PreferenceUtil(context).authKey, true)
            else -> super.onReceive(context, intent)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // appWidgetIds are not used; one update with the stored key serves the whole batch.
        update(context, PreferenceUtil(context).authKey, false)
    }

    /** The first widget placed starts the hourly update unless the settings chose manual update. */
    override fun onEnabled(context: Context) {
        val pref = PreferenceUtil(context)
        // getString's default is the same value the result is compared with, so a setting never
        // stored also registers the hourly update.
        if (pref.getString(dc.`_̑ǒʒˏ`(-695446450), dc.`_̌ȏ͎ɑ`(1312619193)) == dc.`_̌ȏ͎ɑ`(1312619193)) {
            WidgetUtil().registerAutoUpdateWidget(context, pref.authKey)
        }
    }

    override fun onDisabled(context: Context) {
        WidgetUtil().unregisterAutoUpdateWidget(context)
    }

    // Auto-login turned off in the settings ("N") leaves the widget with only its notice, unfetched.
    private fun update(context: Context, authKey: String, byUser: Boolean) {
        if (PreferenceUtil(context).localAutoLoginYn == "N") {
            WidgetUtil().show(context, null)
        } else {
            WidgetUtil().callWidgetAPI(context, authKey, byUser)
        }
    }
}
