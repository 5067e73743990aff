/*
 * Runs WidgetProvider against a local AppServer that each test starts and stops, with one widget
 * instance created per test through the shadow AppWidgetManager. The widget's views are read back
 * by id. Because their content is filled in from HTTP answers handled on the main looper, every
 * check polls with SettingScreen.waitUntil until the masked number or another view shows the
 * expected state. Settings, alarms and the refresh button are driven as a user would.
 */
package com.kt.ktmyr.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kt.ktmyr.R;
import com.kt.ktmyr.SettingActivity;
import com.kt.ktmyr.SettingScreen;
import com.kt.ktmyr.Util.PreferenceUtil;
import com.kt.ktmyr.Util.WidgetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private AppServer server;
    private int id;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Creating the widget triggers its first update, and tests that read the line wait for
        // that update to finish.
        id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    /**
     * The masked form keeps the first three and last four digits, so 01098765432 shows as
     * "010-****-5432".
     */
    private void waitForLine(String masked) {
        SettingScreen.waitUntil(() -> text(R.id.widgetPhoneNum).equals(masked));
    }

    @Test
    public void widgetShowsItsLineAndFollowsTheHourlyUpdateAndTheSettings() {
        waitForLine("010-****-5678");
        assertEquals("데이터 6.0GB", text(R.id.dataRemain));
        assertEquals(60, ((ProgressBar) widgets.getViewFor(id).findViewById(R.id.dataBar)).getProgress());
        assertEquals("요금 조회", text(R.id.menu1));

        // Opening the settings stores auto-login as off on this host (its "Y" is compared with a hidden value).
        SettingActivity settings = SettingScreen.open().get();
        waitForLine(context.getString(R.string.widget_login));
        settings.findViewById(R.id.autoLogin).performClick();
        waitForLine("010-****-5678");

        // Moves the widget flag from the first server line to the second, so the next fetch
        // returns the other number.
        server.lines.get(0).widget = false;
        server.lines.get(1).widget = true;
        settings.findViewById(R.id.autoUpdate).performClick();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Fires the alarm that enabling auto update scheduled, instead of waiting for the hourly
        // run.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitForLine("010-****-5432");

        // Turning auto-login off again asks for confirmation. After the positive button, the
        // looper is idled so the choice is applied, and the widget falls back to the login prompt
        // with its data area hidden.
        settings.findViewById(R.id.autoLogin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitForLine(context.getString(R.string.widget_login));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widgetData).getVisibility());
    }

    @Test
    public void styleChosenFromTheSettingsIsAppliedByTheWidget() {
        SettingActivity settings = SettingScreen.open().get();
        settings.findViewById(R.id.widgetStyle).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(WidgetSettingActivity.class.getName(), next.getComponent().getClassName());
        WidgetSettingActivity style = Robolectric.buildActivity(WidgetSettingActivity.class, next).setup().get();
        // White is checked when no style has been chosen yet.
        assertTrue(((RadioButton) style.findViewById(R.id.styleWhite)).isChecked());

        style.findViewById(R.id.styleBlack).performClick();
        View root = widgets.getViewFor(id).findViewById(R.id.widgetRoot);
        // A black background comes with white text; the wait covers the asynchronous widget
        // update.
        SettingScreen.waitUntil(() -> ((ColorDrawable) root.getBackground()).getColor() == Color.BLACK);
        assertEquals(Color.WHITE, ((TextView) root.findViewById(R.id.widgetPhoneNum)).getCurrentTextColor());
    }

    @Test
    public void refreshButtonAsksForTheKeptLineAndTellsWhenTheServerIsDown() {
        waitForLine("010-****-5678");
        // The refresh button asks for the number kept under WIDGET_PHONE_NUM, not the one
        // currently shown.
        new PreferenceUtil(context).setString(WidgetUtil.WIDGET_PHONE_NUM, "01098765432");
        View refresh = widgets.getViewFor(id).findViewById(R.id.widgetRefresh);
        refresh.performClick();
        waitForLine("010-****-5432");

        // With the server down the refresh fails: a toast appears and the widget keeps the last
        // number it showed.
        server.stop();
        refresh.performClick();
        SettingScreen.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("위젯 정보를 가져올 수 없습니다. 잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("010-****-5432", text(R.id.widgetPhoneNum));
    }
}
