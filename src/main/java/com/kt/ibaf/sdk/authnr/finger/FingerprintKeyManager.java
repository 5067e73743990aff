/*
 * Manages a keystore secret key that can only be used through a fingerprint read, stored under an
 * alias made from a fixed prefix and the persona bytes. Enrollment replaces any old key and then
 * starts a read. Authentication wraps the key in a Mac inside a CryptoObject for
 * FingerprintManager. After the system callback reports success, checkResult finalizes that same
 * Mac and either stores the hex result (registration) or has the database check it
 * (authentication). The mac and dbHelper fields are set only by authenticate or enrollFingerprint,
 * so one of them must run on the same instance before checkResult.
 */
package com.kt.ibaf.sdk.authnr.finger;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.process.DbInstaller;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorRecord;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * 지문인증 키 생성/폐기/사용
 */
public class FingerprintKeyManager {

    /**
     * Joined with the persona bytes to form the alias, so every method of one instance works on
     * the same keystore entry.
     */
    private final String keyPrefix = dc.ɍȎʒ̎(1178362943);

    /**
     * Stays null until authenticate initializes it with the key; while null, checkResult returns
     * 3200 for modes 10000 and 10001.
     */
    private Mac mac;

    private AuthenticatorDatabase dbHelper;

    private byte[] personaId;
    private String keyAlias;

    /**
     * Created by each authenticate call and cleared by cancel; startScan passes whatever value the
     * field holds at that moment.
     */
    private CancellationSignal cancelSignal;

    public FingerprintKeyManager(byte[] personaId) {
        this.personaId = personaId;
        // new String decodes the persona bytes with the platform default charset, so the alias
        // depends on how those bytes read as text.
        keyAlias = keyPrefix + (new String(personaId));
    }

    /**
     * Returns true only when a new key was generated and authenticate reported 0. It returns false
     * below API 23 or on any exception, which is logged.
     */
    public boolean enrollFingerprint(Context context, FingerprintManager.AuthenticationCallback callback) {
        dbHelper = AuthenticatorDatabase.getInstance(context);

        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // android keystore
                KeyStore keyStore = KeyStore.getInstance(AuthenticatorRecord.decode(""));
                keyStore.load(null);

                // Any existing entry under the alias is deleted first, so enrollment never reuses
                // an older key.
                SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
                if (secretKey != null) {
                    keyStore.deleteEntry(keyAlias);
                }

                KeyGenerator keyGenerator = KeyGenerator.getInstance(
                        DbInstaller.decode(""), AuthenticatorRecord.decode(""));

                // key is usable only after user authentication
                KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(keyAlias,
                        KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(true)
                        .build();

                // try generate key
                keyGenerator.init(keySpec);
                // Generating a new key means MAC values stored with an earlier key no longer match
                // results from this one.
                keyGenerator.generateKey();

                // start authentication, 0 means started
                int status = authenticate(context, callback);

                // Status codes other than 0, such as 3203, are not passed on; the caller only sees
                // false.
                if (status == 0) {
                    result = true;
                }

            } else {
                Logger.log(DbInstaller.decode(""));
            }

        } catch (Exception e) {
            Logger.log(e.toString());
        }

        return result;
    }

    /**
     * Returns 0 once the sensor read has started. It returns 3 when no key exists under the alias,
     * 3203 without hardware or enrolled fingerprints, 3204 when the key is permanently
     * invalidated, and 1 below API 23 or on other exceptions.
     */
    public short authenticate(Context context, FingerprintManager.AuthenticationCallback callback) {
        dbHelper = AuthenticatorDatabase.getInstance(context);

        int result = 1;

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                KeyStore keyStore = KeyStore.getInstance(AuthenticatorRecord.decode(""));
                keyStore.load(null);

                FingerprintManager fingerprintManager = (FingerprintManager) context
                        .getSystemService(DbInstaller.decode(""));

                if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
                    if (secretKey != null) {
                        // A new signal for each call lets cancel stop exactly this read.
                        cancelSignal = new CancellationSignal();
                        try {
                            mac = Mac.getInstance(AuthenticatorRecord.decode(""), DbInstaller.decode(""));
                            // The keystore throws KeyPermanentlyInvalidatedException here if the
                            // key was invalidated, for example after the enrolled fingerprints
                            // changed.
                            mac.init(secretKey);
                            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(mac);
                            fingerprintManager.authenticate(cryptoObject, cancelSignal, 0, callback, null);
                            // Zero only means the read was started; the outcome arrives later
                            // through the callback.
                            result = 0;
                        } catch (KeyPermanentlyInvalidatedException ki) {
                            result = 3204;
                        } catch (Exception e) {
                            Logger.log(e.toString());
                        }
                    } else {
                        result = 3;
                    }
                } else {
                    // no fingerprint hardware or no fingerprint
                    result = 3203;
                }
            } else {
                Logger.log(AuthenticatorRecord.decode(""));
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }

        return (short) result;
    }

    /**
     * Scanning mode 20000 succeeds with no MAC check. Otherwise the result starts at 3200 and
     * becomes 0 only if the Mac finalizes and the database step accepts the value. Any exception
     * while finalizing gives 3204.
     */
    public short checkResult(int mode) {
        if (mode == 20000) {
            return 0;
        }

        short result = 3200;

        if (mac != null) {
            try {
                String tempMsg = "";
                byte[] tempMsgBytes = tempMsg.getBytes();
                // This works only after a successful fingerprint read has authorized the key. The
                // same key and input give the same bytes, which is why a value stored at
                // registration can be checked at authentication.
                byte[] hashBytes = mac.doFinal(tempMsgBytes);

                // 10000: 등록, 10001: 인증
                if (mode == 10000) {
                    if (verifyRegistration(hashBytes)) {
                        result = 0;
                    }
                } else if (mode == 10001) {
                    if (verifyAuthentication(hashBytes)) {
                        result = 0;
                    }
                } else {
                    // An unknown mode is logged and the result stays 3200.
                    Logger.error(AuthenticatorRecord.decode("") + mode);
                }
            } catch (Exception e) {
                result = 3204;
            }
        }

        return result;
    }

    private boolean verifyRegistration(byte[] hash) {
        boolean result = false;

        try {
            //insert db
            byte[] aaid = "".getBytes();
            // Stores the MAC as hex for this persona; the boolean from the database call becomes
            // the registration result.
            result = dbHelper.insertAuthKeyConfig(aaid, personaId, ByteHelper.byteArrayToHexString(hash));
        } catch (Exception e) {
            Logger.log(e.toString());
        }

        return result;
    }

    private boolean verifyAuthentication(byte[] hash) {
        boolean result = false;

        try {
            byte[] aaid = "".getBytes();
            // Authentication succeeds only if the database check accepts the hex MAC for this
            // persona.
            result = dbHelper.checkAuthKeyValue(aaid, personaId, ByteHelper.byteArrayToHexString(hash));
        } catch (Exception e) {
            Logger.log(e.toString());
        }

        return result;
    }

    /**
     * 지문 인증 취소
     */
    public void cancel() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
            // Clearing the field makes a second cancel call do nothing.
            cancelSignal = null;
        }
    }

    /**
     * 키 삭제
     */
    public boolean removeKey() {
        // Returns true whether or not a key existed. It returns false only when opening the
        // keystore, reading the entry or deleting it throws.
        try {
            KeyStore keyStore = KeyStore.getInstance(DbInstaller.decode(""));
            keyStore.load(null);

            SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
            if (secretKey != null) {
                keyStore.deleteEntry(keyAlias);
            }
            return true;
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        return false;
    }

    /**
     * 스캐닝 시작
     */
    public short startScan(Context context, FingerprintManager.AuthenticationCallback callback) {
        // No CryptoObject is passed, so a success proves only that a finger matched, and
        // checkResult skips the MAC for this mode. Missing hardware or fingerprints gives 3 here,
        // not 3203 as in authenticate.
        int result = 1;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                FingerprintManager fingerprintManager = (FingerprintManager) context
                        .getSystemService(DbInstaller.decode(""));

                if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    try {
                        fingerprintManager.authenticate(null, cancelSignal, 0, callback, null);
                        result = 0;
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                } else {
                    result = 3;
                }
            } else {
                Logger.log(AuthenticatorRecord.decode(""));
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return (short)result;
    }
}
