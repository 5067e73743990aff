/*
 * Lets the user pick the widget's white or black style, stores the choice in preferences and
 * redraws any placed widgets at once.
 */
package com.kt.ktmyr.widget

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.kt.ktmyr.R
import com.kt.ktmyr.Util.PreferenceUtil
import com.kt.ktmyr.Util.WidgetUtil

/** The widget's style (white or black): kept in preferences, the widgets redrawn at once. */
class WidgetSettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_setting)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        val pref = PreferenceUtil(this)
        // Any stored value other than STYLE_BLACK, an unset one included, shows white as checked.
        val black = pref.getString(WidgetUtil.WIDGET_STYLE) == WidgetUtil.STYLE_BLACK
        // The button is checked before the listener is set, so opening the screen neither writes
        // the preference nor redraws the widgets.
        findViewById<RadioButton>(if (black) R.id.styleBlack else R.id.styleWhite).isChecked = true
        findViewById<RadioGroup>(R.id.widgetStyleGroup).setOnCheckedChangeListener { _, checkedId ->
            pref.setString(WidgetUtil.WIDGET_STYLE, if (checkedId == R.id.styleBlack) WidgetUtil.STYLE_BLACK else WidgetUtil.STYLE_WHITE)
            // The preference is written before the update, so redrawn widgets read the new style;
            // with no widget placed, only the preference changes.
            if (WidgetUtil().isExistWidget(this)) WidgetUtil().sendWidgetUpdate(this)
        }
    }
}
