/*
 * Drives FidoUtil's registration, discovery and reset paths against two local test servers,
 * FidoServer and AppServer. Both are started in setUp and stopped in tearDown, so each test begins
 * with both up. The handler turns every answer into "retCode description" and appends it to
 * answers. answer() then waits for the oldest entry and removes it, so several calls in one test
 * are read in order.
 */
package com.kt.ktmyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.ImageView;

import com.kt.ktmyr.Util.PreferenceUtil;
import com.kt.ktmyr.data.DTO.FidoApiDto;
import com.xshield.dc;
import com.zenteren.fido.uaf.application.StatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.FidoServer;

/**
 * Simple authentication as SettingActivity and Fido1Activity call FidoUtil. On this host the SDK's
 * ASM lists no authenticator (its database SQL is hidden), so every UAF request the client runs
 * ends with NO_SUITABLE_AUTHENTICATOR (5).
 */
@RunWith(RobolectricTestRunner.class)
public class FidoUtilTest {
    private final List<String> answers = new ArrayList<>();
    private final FidoUtil.FidoCallbackHandler handler = (retCode, dto) -> answers.add(retCode + " " + dto.getRetDescription());
    private FidoServer fido;
    private AppServer app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        fido = FidoServer.launch(RuntimeEnvironment.getApplication());
        app = AppServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        fido.stop();
        app.stop();
    }

    private String answer() {
        // Removing the entry it returns lets a test that expects two answers simply call this
        // twice.
        SettingScreen.waitUntil(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void discoveryFromSettingsEndsWithTheSdksErrorShown() {
        SettingActivity setting = SettingScreen.open().get();
        // The switch starts discovery. The client's 5 reaches the user as an alert carrying
        // StatusCode's message for 5, and FidoUtil is left with no authenticator list.
        setting.findViewById(R.id.isFido).performClick();
        SettingScreen.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(StatusCode.getStatusMessage(5),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(FidoUtil.INSTANCE.getAllAuthenticator());
    }

    @Test
    public void passcodeRegistrationReachesTheServerAndEndsWithTheSdksStatus() {
        FidoUtil.INSTANCE.reg(activity, "PASSCODE", handler);
        // The request gets through the FIDO server, and the description is the message StatusCode
        // gives for the client's status.
        assertEquals("5 " + StatusCode.getStatusMessage(5), answer());

        fido.stop();
        // With the FIDO server stopped, the same call ends with -1 and an empty description.
        FidoUtil.INSTANCE.reg(activity, "PASSCODE", handler);
        assertEquals("-1 ", answer());
    }

    @Test
    public void fingerprintNeedsAnEnrolledFinger() {
        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        FidoUtil.INSTANCE.reg(activity, "FINGERPRINT", handler);
        // By default the shadow manager reports no hardware and no enrolled fingerprint, so
        // FidoUtil answers with its own code, ER0007, and an empty description.
        assertEquals("ER0007 ", answer());

        ShadowFingerprintManager fingerprints = Shadow.extract(manager);
        // With hardware and one enrolled fingerprint the request goes on to the client and ends
        // with 5, like the passcode one.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        FidoUtil.INSTANCE.reg(activity, "FINGERPRINT", handler);
        assertEquals("5 " + StatusCode.getStatusMessage(5), answer());
    }

    @Test
    public void resetFromTheSimpleAuthenticationScreenTurnsSettingsOff() {
        PreferenceUtil prefs = new PreferenceUtil(RuntimeEnvironment.getApplication());
        // This stored preference makes the settings screen open with the FIDO switch on, as the
        // next assertion checks.
        prefs.setString(dc.ȒƏˎ͌(-871514507), dc.ʒ͍̒͏(1982052568));
        SettingActivity setting = SettingScreen.open().get();
        assertTrue(setting.getFidoBoolean$ktmyr());

        setting.findViewById(R.id.fido).performClick();
        // The simple-authentication screen is opened for a result. Robolectric does not launch it,
        // so its intent is replayed into a Fido1Activity by hand.
        Intent open = shadowOf(setting).getNextStartedActivityForResult().intent;
        Fido1Activity screen = Robolectric.buildActivity(Fido1Activity.class, open).setup().get();
        screen.findViewById(R.id.fidoReset).performClick();
        SettingScreen.waitUntil(screen::isFinishing);

        // nothing is registered at the server for this user, so there is nothing left to deregister
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The screen's result is delivered to the settings screen by hand, just as the system
        // would deliver it on return.
        shadowOf(setting).receiveResult(open, Activity.RESULT_OK, result);
        assertFalse(setting.getFidoBoolean$ktmyr());
        // The reset leaves the same preference holding the value that means off, and the switch
        // shows the toggle_off drawable.
        assertEquals(dc._̑ǒʒˏ(-695452674), prefs.getString(dc.ȒƏˎ͌(-871514507)));
        assertEquals(R.drawable.toggle_off,
                shadowOf(((ImageView) setting.findViewById(R.id.isFido)).getDrawable()).getCreatedFromResId());
    }
}
