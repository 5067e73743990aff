/*
 * Launches IBAFPinActivity from the held activity for three flows, and deletes a stored key
 * configuration for the fourth. The three launch methods build the same Intent and differ only in
 * the integer placed under the first extra key: 10000, 10001 or 10002. The activity has to read
 * that value to know which flow to run. Every launch also carries the AAID and a newly generated
 * nonce.
 */
package com.kt.ibaf.sdk.authnr.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kt.ibaf.sdk.authnr.AuthActivityHandler;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.common.CryptoUtil;
import com.xshield.dc;

public class PinAuthenticator extends AuthActivityHandler {

    public PinAuthenticator(Activity activity) {
        super(activity);
    }

    //전달된 데이터로 등록 모드의 IBAFPinActivity 실행
    @Override
    public void startRegistration(byte[] aaid, Bundle bundle) {
        Intent i = new Intent();
        i.setClass(activity, IBAFPinActivity.class);
        i.putExtra(dc.ʒ͍̒͏(1981829752), 10000);
        i.putExtra(dc.ɍȎʒ̎(1178368079), aaid);
        // Each launch makes its own call to generateNonce rather than reusing a shared value, so
        // every Intent carries its own nonce.
        byte[] nonce = CryptoUtil.generateNonce();
        i.putExtra(dc.ʒ͍̒͏(1981830016), nonce);
        activity.startActivity(i);
    }

    //전달된 데이터로 인증 모드의 IBAFPinActivity 실행
    @Override
    public void startAuthentication(byte[] aaid, Bundle bundle) {
        Intent i = new Intent();
        i.setClass(activity, IBAFPinActivity.class);
        i.putExtra(dc.ʒ͍̒͏(1981829752), 10001);
        i.putExtra(dc.ɍȎʒ̎(1178368079), aaid);
        byte [] nonce = CryptoUtil.generateNonce();
        i.putExtra(dc.ʒ͍̒͏(1981830016), nonce);
        activity.startActivity(i);
    }

    //전달된 데이터로 인증키 삭제를 db에 위임
    @Override
    public void removeEnrollment(AuthenticatorDatabase db, byte[] aaid, Bundle extras) {
        // With a null database the call does nothing and reports nothing. Otherwise the entry to
        // delete is identified by both the AAID and the device value from CryptoUtil.getUniqueId.
        if (null != db) {
            db.deleteAuthKeyConfig(aaid, CryptoUtil.getUniqueId());
        }
    }

    //전달된 데이터로 갱신 모드의 IBAFPinActivity 실행
    @Override
    public void openSettings(byte[] aaid, Bundle bundle) {
        Intent i = new Intent();
        i.setClass(activity, IBAFPinActivity.class);
        i.putExtra(dc.ʒ͍̒͏(1981829752), 10002);
        i.putExtra(dc.ɍȎʒ̎(1178368079), aaid);
        byte [] nonce = CryptoUtil.generateNonce();
        i.putExtra(dc.ʒ͍̒͏(1981830016), nonce);
        activity.startActivity(i);
    }

}
