/*
 * Starts IBAFFingerActivity with an intent that carries a mode, an AAID and session data, then
 * checks the result each mode reports. WaitingOperation.install() collects the mode:code pairs the
 * activity reports, so each test installs a fresh one before it builds any activity. Enrolment
 * shows the registration title and finishes, verification finishes, and scanning reports through
 * SdkSession's scanning listener instead.
 */
package com.kt.ibaf.sdk.authnr.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.kt.ibaf.sdk.R;
import com.kt.ibaf.sdk.authnr.operation.WaitingOperation;
import com.kt.ibaf.sdk.shared.common.SdkSession;
import com.xshield.dc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IBAFFingerActivityTest {

    private static Intent fingerIntent(int mode, byte[] sessionData) {
        // The activity reads the three extras under keys produced by dc; the session data can be
        // empty to reach the error path.
        return new Intent(RuntimeEnvironment.getApplication(), IBAFFingerActivity.class)
                .putExtra(dc.ʒ͍̒͏(1981829752), mode)
                .putExtra(dc.ɍȎʒ̎(1178368079), "0012#0002".getBytes())
                .putExtra(dc.ʒ͍̒͏(1981830016), sessionData);
    }

    @Test
    public void enrolmentAndVerificationEndAtTheHiddenKeyStoreType() throws Exception {
        WaitingOperation operation = WaitingOperation.install();
        IBAFFingerActivity enrol = Robolectric.buildActivity(IBAFFingerActivity.class, fingerIntent(10000, "persona".getBytes()))
                .setup().get();
        // Enrolment shows the registration title and then finishes at once.
        assertEquals(enrol.getString(R.string.ibaf_finger_reg),
                ((TextView) enrol.findViewById(R.id.ibaf_authenticator_name_text)).getText());
        assertTrue(enrol.isFinishing());

        IBAFFingerActivity verify = Robolectric.buildActivity(IBAFFingerActivity.class, fingerIntent(10001, "persona".getBytes()))
                .setup().get();
        assertTrue(verify.isFinishing());
        // Results are kept in order as mode:code, so enrolment ended with 3200 and verification
        // with 1.
        assertEquals("[10000:3200, 10001:1]", operation.results.toString());
    }

    @Test
    public void scanningAndAScreenWithoutSessionDataEndWithAnError() throws Exception {
        WaitingOperation operation = WaitingOperation.install();
        // Only create() runs, so the empty session data is already rejected in onCreate with code
        // 1.
        Robolectric.buildActivity(IBAFFingerActivity.class, fingerIntent(10001, new byte[0])).create();
        assertEquals("[10001:1]", operation.results.toString());

        // scanning reports to the session's listener; the fingerprint service's name is hidden
        List<String> scans = new ArrayList<>();
        // The scanning listener, not WaitingOperation, receives the scan result: a single 1.
        SdkSession.getInstance().setScanningListener(scans::add);
        IBAFFingerActivity scan = Robolectric.buildActivity(IBAFFingerActivity.class, fingerIntent(20000, "persona".getBytes()))
                .setup().get();
        assertEquals("[1]", scans.toString());
        assertTrue(scan.isFinishing());
    }
}
