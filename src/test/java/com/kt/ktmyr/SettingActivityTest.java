/*
 * Robolectric tests of the settings screen against a local AppServer that is started before each
 * test and stopped after it. Tests change the server's fields (its lines, its version, the consent
 * flags) to steer what the screen receives, and they read those fields back to see what the screen
 * sent. SettingScreen.open builds the screen, and SettingScreen.waitUntil waits for the conditions
 * that depend on server answers. The helpers read toggle state from the resource a drawable was
 * made from and read the latest alert dialog Robolectric recorded.
 */
package com.kt.ktmyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kt.ktmyr.Common.Constants;
import com.kt.ktmyr.Util.DateUtil;
import com.kt.ktmyr.Util.PreferenceUtil;
import com.kt.ktmyr.Util.WidgetUtil;
import com.kt.ktmyr.widget.WidgetProvider;
import com.xshield.dc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean on(SettingActivity s, int id) {
        // A toggle counts as on only when its ImageView's drawable was created from toggle_on; any
        // other drawable, toggle_off included, counts as off.
        return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.toggle_on;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the view and waits for the dialog the server's answer brings. */
    private static AlertDialog clickForDialog(SettingActivity s, int id) {
        AlertDialog before = dialog();
        s.findViewById(id).performClick();
        // The dialog is compared by identity with the one recorded before the click, so an older
        // dialog still on record is never taken for the server's answer.
        SettingScreen.waitUntil(() -> dialog() != before);
        return dialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper lets the work posted by the button's click run before the
        // caller's next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void settingsStayClosedWhenTheServerCannotGiveTheSettingInfo() {
        server.stop();
        // The server is stopped before the main screen asks for the setting info. The failure
        // alert shows and no settings activity is started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        SettingScreen.waitUntil(() -> dialog() != null);
        assertEquals("서버와 통신할 수 없습니다. 잠시 후 다시 시도해 주세요.", message(dialog()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutTheSettingInfoTheScreenShowsTheServerMessage() {
        // Built directly instead of through SettingScreen.open, the screen has no setting info and
        // shows the failure message at once, even with the server running.
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals("서버와 통신할 수 없습니다. 잠시 후 다시 시도해 주세요.", message(dialog()));
    }

    @Test
    public void headerShowsTheWidgetLine() {
        SettingActivity s = SettingScreen.open().get();
        // The header shows the server's widget line, with the middle of its number masked.
        assertEquals("Acme 모바일 5G 슬림", text(s, R.id.payment_name));
        assertEquals("010-****-5678", text(s, R.id.phoneNum));
        assertEquals(View.VISIBLE, s.findViewById(R.id.repCircuitYn).getVisibility());
        ImageView brand = s.findViewById(R.id.brandImg);
        // The brand image arrives later than setup, so waiting for any drawable is the whole check
        // here.
        SettingScreen.waitUntil(() -> brand.getDrawable() != null);
    }

    @Test
    public void autoLoginTurnsOnAtOnceAndOffOnlyAfterConfirmation() {
        SettingActivity s = SettingScreen.open().get();
        // The stored "Y" is compared with a hidden value, so the screen opens with auto-login off here.
        assertFalse(on(s, R.id.autoLogin));
        // With auto-login off the update choices are disabled and the refresh row is dimmed to
        // alpha 0.4.
        assertFalse(s.findViewById(R.id.autoUpdate).isEnabled());
        assertEquals(0.4f, s.findViewById(R.id.refreshTime).getAlpha(), 0f);

        // Turning auto-login on needs no confirmation: the toggle flips, the line picker is
        // enabled, the refresh row returns to full alpha and "Y" is stored locally.
        s.findViewById(R.id.autoLogin).performClick();
        assertTrue(on(s, R.id.autoLogin));
        assertTrue(s.findViewById(R.id.widgetNum).isEnabled());
        assertEquals(1f, s.findViewById(R.id.refreshTime).getAlpha(), 0f);
        assertEquals("Y", new PreferenceUtil(s).getLocalAutoLoginYn());

        // Turning it off asks first. The negative button keeps it on, and only the positive one
        // turns it off, disables the update choices and stores "N".
        s.findViewById(R.id.autoLogin).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(on(s, R.id.autoLogin));
        s.findViewById(R.id.autoLogin).performClick();
        assertEquals("해제하기", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(on(s, R.id.autoLogin));
        assertFalse(s.findViewById(R.id.update).isEnabled());
        assertEquals("N", new PreferenceUtil(s).getLocalAutoLoginYn());
    }

    @Test
    public void automaticUpdateRegistersTheHourlyWidgetUpdateAndManualCancelsIt() {
        SettingActivity s = SettingScreen.open().get();
        ShadowAlarmManager alarms = shadowOf(s.getSystemService(AlarmManager.class));
        assertTrue(((RadioButton) s.findViewById(R.id.autoUpdate)).isChecked());

        // Choosing automatic update schedules a repeating alarm every hour whose PendingIntent
        // targets WidgetProvider.
        s.findViewById(R.id.autoUpdate).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WidgetProvider.class.getName(), update.getComponent().getClassName());

        // Choosing manual cancels every alarm, and the choice is kept: a freshly opened screen has
        // manual checked.
        s.findViewById(R.id.update).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(((RadioButton) SettingScreen.open().get().findViewById(R.id.update)).isChecked());
    }

    @Test
    public void pickedLineBecomesTheWidgetLine() {
        SettingActivity s = SettingScreen.open().get();
        s.findViewById(R.id.autoLogin).performClick();
        s.findViewById(R.id.widgetNum).performClick();
        // Item 1 is the second line in the server's list. After confirmation the server marks it
        // as the widget line, the header shows it, its representative badge hides and its unmasked
        // number is stored under WIDGET_PHONE_NUM.
        shadowOf(dialog()).clickOnItem(1);
        press(AlertDialog.BUTTON_POSITIVE);

        SettingScreen.waitUntil(() -> text(s, R.id.phoneNum).equals("010-****-5432"));
        assertEquals("Acme 모바일 LTE 베이직", text(s, R.id.payment_name));
        assertEquals(View.GONE, s.findViewById(R.id.repCircuitYn).getVisibility());
        assertTrue(server.lines.get(1).widget);
        assertEquals("01098765432", new PreferenceUtil(s).getString(WidgetUtil.WIDGET_PHONE_NUM));
    }

    @Test
    public void lineTheServerNoLongerKnowsIsToldAndTheHeaderStays() {
        SettingActivity s = SettingScreen.open().get();
        s.findViewById(R.id.autoLogin).performClick();
        // The line is removed only at the server, after the screen has loaded. The picker still
        // offers it, but the server rejects the choice, so the header and the server's widget line
        // stay on the first line.
        server.lines.remove(1);
        s.findViewById(R.id.widgetNum).performClick();
        AlertDialog picker = dialog();
        shadowOf(picker).clickOnItem(1);
        press(AlertDialog.BUTTON_POSITIVE);
        SettingScreen.waitUntil(() -> dialog() != picker);
        assertEquals("등록되지 않은 회선입니다.", message(dialog()));
        assertEquals("010-****-5678", text(s, R.id.phoneNum));
        assertTrue(server.lines.get(0).widget);
    }

    @Test
    public void linePickerNeedsTwoLinesAndAutoLogin() {
        // The latest dialog before anything runs, possibly null; if nothing new appears after the
        // clicks, no picker was opened.
        AlertDialog none = dialog();
        SettingActivity s = SettingScreen.open().get();
        // Without auto-login, clicking the line picker opens nothing.
        s.findViewById(R.id.widgetNum).performClick();
        assertEquals(none, dialog());

        server.lines.remove(1);
        // With a single line, even with auto-login on, the picker still opens nothing.
        SettingActivity single = SettingScreen.open().get();
        single.findViewById(R.id.autoLogin).performClick();
        single.findViewById(R.id.widgetNum).performClick();
        assertEquals(none, dialog());
    }

    @Test
    public void consentToggleIsSentAndShowsTheServersStateWithTheDate() {
        SettingActivity s = SettingScreen.open().get();
        // The master toggle is on only while all three consents are on; notice on and advert off
        // leaves it off.
        assertTrue(on(s, R.id.noticeAlarm));
        assertFalse(on(s, R.id.advertAlarm));
        assertFalse(on(s, R.id.totalAlarm));

        // Turning advert on sends Y to the server and shows a consent dialog with today's date.
        // The master toggle then turns on, because notice and push were already on.
        AlertDialog consent = clickForDialog(s, R.id.advertAlarm);
        assertEquals(AppServer.Y, server.advertAlarmYn);
        assertEquals("알림 수신 동의", shadowOf(consent).getTitle().toString());
        assertTrue(message(consent).contains(new DateUtil().yyyymmdd()));
        assertTrue(message(consent).endsWith("광고 알림 수신(선택) 수신 동의 : 동의"));
        assertTrue(on(s, R.id.advertAlarm));
        assertTrue(on(s, R.id.totalAlarm));

        // Turning push off sends N, ends the message with the withdrawal wording and turns the
        // master toggle off.
        assertTrue(message(clickForDialog(s, R.id.pushAlarm)).endsWith("일반 알림 수신(선택) 수신 동의 : 철회"));
        assertEquals(AppServer.N, server.pushAlarmYn);
        assertFalse(on(s, R.id.totalAlarm));
    }

    @Test
    public void masterToggleTurnsAllOnFromAMixOrAllOffFromAll() {
        SettingActivity s = SettingScreen.open().get();
        // From a mixed state the master toggle sets all three consents to Y; pressed again from
        // all on, it sets all three to N.
        assertTrue(message(clickForDialog(s, R.id.totalAlarm)).endsWith("수신 동의 : 동의"));
        assertEquals(AppServer.Y + AppServer.Y + AppServer.Y, server.noticeAlarmYn + server.advertAlarmYn + server.pushAlarmYn);
        assertTrue(on(s, R.id.noticeAlarm) && on(s, R.id.advertAlarm) && on(s, R.id.pushAlarm) && on(s, R.id.totalAlarm));

        assertTrue(message(clickForDialog(s, R.id.totalAlarm)).endsWith("수신 동의 : 철회"));
        assertEquals(AppServer.N + AppServer.N + AppServer.N, server.noticeAlarmYn + server.advertAlarmYn + server.pushAlarmYn);
        assertFalse(on(s, R.id.noticeAlarm) || on(s, R.id.advertAlarm) || on(s, R.id.pushAlarm) || on(s, R.id.totalAlarm));
    }

    @Test
    public void consentsStayAsTheyWereWhenTheServerCannotBeReached() {
        SettingActivity s = SettingScreen.open().get();
        // Stopping the server after the screen has loaded makes the click show the failure message
        // and leave the toggle as it was.
        server.stop();
        assertEquals("서버와 통신할 수 없습니다. 잠시 후 다시 시도해 주세요.", message(clickForDialog(s, R.id.noticeAlarm)));
        assertTrue(on(s, R.id.noticeAlarm));
    }

    @Test
    public void faqAndLicencePagesOpenInTheAppsWebView() {
        SettingActivity s = SettingScreen.open().get();
        // Each page opens in SettingWebviewActivity, which loads the server's BASE plus the page's
        // path.
        s.findViewById(R.id.appFAQ).performClick();
        SettingWebviewActivity faq = Robolectric.buildActivity(SettingWebviewActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("마이알뜰폰 앱 FAQ", text(faq, R.id.pageTitle));
        assertEquals(AppServer.BASE + "faq", shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());

        s.findViewById(R.id.openSource).performClick();
        SettingWebviewActivity licences = Robolectric.buildActivity(SettingWebviewActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals(AppServer.BASE + "opensource", shadowOf((WebView) licences.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void newerVersionOnTheServerOffersTheStoreLink() {
        SettingActivity s = SettingScreen.open().get();
        // The label is a prefix from dc plus the app version 1.3. With the server's default
        // version the update icon shows and the plain version text is hidden.
        assertEquals(dc.ɍȎʒ̎(1178568655) + "1.3", text(s, R.id.device_version));
        assertEquals(View.VISIBLE, s.findViewById(R.id.version_right_icon).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.version).getVisibility());
        // The store intent's action comes from dc, and its data opens the app package's details
        // page.
        s.findViewById(R.id.open_store).performClick();
        Intent store = shadowOf(s).getNextStartedActivity();
        assertEquals(dc.ʒ͍̒͏(1982046976), store.getAction());
        assertEquals("market://details?id=com.kt.ktmyr", store.getDataString());
    }

    @Test
    public void sameOrOlderVersionOnTheServerOffersNoStoreLink() {
        // "1.25" counts as not newer than "1.3", so the versions are not compared as whole-number
        // parts (25 against 3).
        for (String version : new String[] {"1.3", "1.25"}) {
            server.version = version;
            SettingActivity s = SettingScreen.open().get();
            assertEquals(View.VISIBLE, s.findViewById(R.id.version).getVisibility());
            assertEquals(View.GONE, s.findViewById(R.id.version_right_icon).getVisibility());
            s.findViewById(R.id.open_store).performClick();
            assertNull(shadowOf(s).getNextStartedActivity());
        }
    }

    @Test
    public void anHourInTheBackgroundRestartsTheAppFromTheSplash() {
        ActivityController<SettingActivity> controller = SettingScreen.open();
        SettingActivity s = controller.get();
        // The background time is kept on the same scale as timeString. 5000 below now stays within
        // the limit, and 20000 below passes it.
        long now = Long.parseLong(new DateUtil().timeString());
        controller.pause().stop();
        Constants.INSTANCE.setBackgroundTime(String.valueOf(now - 5000));
        controller.restart().resume();
        assertFalse(s.isFinishing());

        controller.pause().stop();
        Constants.INSTANCE.setBackgroundTime(String.valueOf(now - 20000));
        boolean[] exited = new boolean[1];
        // checkExit records the call and throws, so System.exit cannot end the test JVM.
        // checkPermission allows everything else, so the manager can be removed again in the
        // finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit");
            }
        });
        try {
            controller.restart();
        } catch (RuntimeException expected) {
            // the process would end here
        } finally {
            // Removing the manager and clearing the background time keeps later tests from exiting
            // or restarting.
            System.setSecurityManager(null);
            Constants.INSTANCE.setBackgroundTime("");
        }
        assertTrue(exited[0]);
        // Past the limit the screen finishes and starts the splash, which is where a new start
        // begins.
        assertTrue(s.isFinishing());
        assertEquals(SplashActivity_2.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
