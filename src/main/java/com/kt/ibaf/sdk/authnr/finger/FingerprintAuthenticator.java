/*
 * Starts fingerprint registration or authentication by launching IBAFFingerActivity with a mode
 * code, the authenticator ID and a newly generated session value. Removing an enrollment builds a
 * FingerprintKeyManager from a new unique ID and deletes the key under that alias. Opening
 * settings reports straight back to OperationRouter.
 */
package com.kt.ibaf.sdk.authnr.finger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kt.ibaf.sdk.authnr.AuthActivityHandler;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.common.CryptoUtil;
import com.xshield.dc;

/**
 * 지문인증용 AuthActivityHandler 구현체
 */
public class FingerprintAuthenticator extends AuthActivityHandler {

    public FingerprintAuthenticator(Activity activity) {
        super(activity);
    }

    @Override
    public void startRegistration(byte[] aaid, Bundle dataBundle) {
        Intent intent = new Intent();
        intent.setClass(activity, IBAFFingerActivity.class);
        // Mode 10000 makes the activity generate a key, start a sensor read and store the
        // resulting MAC value.
        intent.putExtra(dc.ʒ͍̒͏(1981829752), 10000);
        intent.putExtra(dc.ɍȎʒ̎(1178368079), aaid);

        // The activity closes with status 1 if this value is empty, and otherwise builds its key
        // alias from it.
        byte[] sessionData = CryptoUtil.getUniqueId();
        intent.putExtra(dc.ʒ͍̒͏(1981830016), sessionData);

        activity.startActivity(intent);
    }

    @Override
    public void startAuthentication(byte[] aaid, Bundle dataBundle) {
        Intent intent = new Intent();
        intent.setClass(activity, IBAFFingerActivity.class);
        // Mode 10001 makes the activity use the existing key and have the database check the
        // resulting MAC value.
        intent.putExtra(dc.ʒ͍̒͏(1981829752), 10001);
        intent.putExtra(dc.ɍȎʒ̎(1178368079), aaid);

        byte[] sessionData = CryptoUtil.getUniqueId();
        intent.putExtra(dc.ʒ͍̒͏(1981830016), sessionData);

        activity.startActivity(intent);
    }

    @Override
    public void removeEnrollment(AuthenticatorDatabase dbHelper, byte[] aaid, Bundle sessionBundle) {
        byte[] sessionData = CryptoUtil.getUniqueId();

        FingerprintKeyManager keyManager = new FingerprintKeyManager(sessionData);
        keyManager.removeKey();
    }

    @Override
    public void openSettings(byte[] aaid, Bundle sessionBundle) {
        // No settings screen is opened here; the router is told the settings request finished,
        // with a null Intent.
        OperationRouter.getInstance().onActivityResult(OperationRouter.requestCodeSettings, null);
    }
}
