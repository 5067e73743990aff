/*
 * A singleton turns the "command" byte array of an incoming Intent into one Operation. dispatch
 * reads the tag from the command header, then creates and starts the matching operation with the
 * caller's listener; on a missing Intent, an unknown tag or any exception, it reports through
 * finishWithError instead. The current operation and listener are kept in fields, so
 * onActivityResult, called later with the result of a started activity, forwards its bundle to the
 * operation from the most recent dispatch. createAuthenticator picks the verifier for a stored
 * aaid, and decodeText reverses a two-key character XOR.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.authnr.AuthActivityHandler;
import com.kt.ibaf.sdk.authnr.finger.FingerprintAuthenticator;
import com.kt.ibaf.sdk.authnr.pin.PinAuthenticator;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.common.NetworkUtil;
import com.xshield.dc;

import java.util.Arrays;

public class OperationRouter {
    public static final String cmdStatusCode = "cmdStatusCode";
    public static final String verificationMode = "verificationMode";
    public static final String aaid = "aaid";
    public static final String authIndex = "AuthIndex";
    public static final String personaId = "PersonaID";
    public static final String requestCode = "requestCode";
    /**
     * Request codes are offsets from 10000: authenticate is 10001 and settings is 10002, and
     * SignOperation only proceeds when it receives 10001.
     */
    public static final int requestCodeBase = 10000;
    public static final int requestCodeAuthenticate = requestCodeBase + 1;
    public static final int requestCodeSettings = requestCodeBase + 2;
    public static final int resultCodeBase = 20000;
    /**
     * Only one operation is held, so a new dispatch replaces the previous one and late results
     * stop reaching the old operation.
     */
    private Operation operation = null;
    private AuthnrResultListener callback;

    private OperationRouter() {
    }

    /**
     * The instance is volatile so that in the double-checked locking below, a thread that skips
     * the lock still sees a fully built object.
     */
    private static volatile OperationRouter instance;

    public static OperationRouter getInstance() {
        if (instance == null) {
            synchronized (OperationRouter.class) {
                if (instance == null) {
                    instance = new OperationRouter();
                }
            }
        }

        return instance;
    }

    public void dispatch(Activity activity, Intent data, AuthnrResultListener callback) {
        this.callback = callback;
        // A null Intent is answered with result code 1 and no data.
        if (data == null) {
            finishWithError(1);
            return;
        }
        // A missing extra leaves cmdBytes null, which throws at the latest on cmdBytes.length and
        // ends in the generic catch with status 1.
        byte[] cmdBytes = data.getByteArrayExtra("command");
        try {
            Logger.logVerbose(StatusCode.decodeText("") + ByteHelper.byteArrayToHexString(cmdBytes));
            Logger.logVerbose(NetworkUtil.xorDecode("") + cmdBytes.length);

            short commandId = AsmStrings.parseHeader(cmdBytes, (short) 0).getTag();
            // Tags 13318 and 13570 both map to UafResponseOperation, and unknown tags get status
            // 1; each operation receives the same listener that finishWithError would use.
            switch (commandId) {
                case 13314:
                    operation = new RegisterOperation(activity, cmdBytes, callback);
                    operation.start();
                    break;
                case 13315:
                    operation = new SignOperation(activity, cmdBytes, callback);
                    operation.start();
                    break;
                case 13316:
                    operation = new DeregisterOperation(activity, cmdBytes, callback);
                    operation.start();
                    break;
                case 13318:
                    operation = new UafResponseOperation(activity, cmdBytes, callback);
                    operation.start();
                    break;
                case 13313:
                    operation = new KeyListOperation(activity, cmdBytes, callback);
                    operation.start();
                    break;
                case 13570:
                    operation = new UafResponseOperation(activity, cmdBytes, callback);
                    operation.start();
                    break;
                default:
                    Logger.logInfo(StatusCode.decodeText(""));
                    finishWithError(1);
                    break;
            }
        } catch (AuthException e) {
            Logger.logError(e);
            finishWithError(1);
            return;
        } catch (Exception e) {
            Logger.logError(e);
            finishWithError(1);
            return;
        }
    }

    /**
     * A missing Intent or bundle is replaced by an empty Bundle, so getShort returns its default
     * of 0 and the operation still gets a non-null bundle.
     */
    public void onActivityResult(int requestCode, Intent data) {
        Bundle bundle = null;
        if (data != null)
            bundle = data.getBundleExtra(dc.ǌ̒ʑǎ(-963544244));

        if (bundle == null)
            bundle = new Bundle();

        short status = bundle.getShort(dc.ȒƏˎ͌(-871481739));
        String msg = NetworkUtil.xorDecode("") + status;
        Logger.logInfo(msg);

        if (operation != null)
            operation.handleResult(requestCode, bundle);
    }

    /**
     * The status is passed as the result code with null data, unlike operations, which send
     * RESULT_OK and a bundle; the listener and operation are then cleared, so one dispatch is
     * answered once.
     */
    private void finishWithError(int statusCode) {
        if (callback != null) {
            callback.onResult(statusCode, null);
            if (operation != null) {
                operation = null;
            }
            callback = null;
        } else {
            Logger.logInfo(NetworkUtil.xorDecode(""));
        }
    }

    /**
     * The aaid bytes are compared with Arrays.equals; an aaid that matches neither value returns
     * null, which SignOperation reports as status 2.
     */
    static AuthActivityHandler createAuthenticator(Activity mContext, byte[] aaid) {
        if (Arrays.equals(aaid, "".getBytes()))
            return new PinAuthenticator(mContext);
        else if (Arrays.equals(aaid, dc.ɍȎʒ̎(1178363151).getBytes()))
            return new FingerprintAuthenticator(mContext);

        return null;
    }
    public static String decode(Object o) {
        return decodeText(o);
    }

    /**
     * A null argument throws on s.length(), and a non-String argument throws on the cast.
     */
    public static String decodeText(Object o) {
        String s = (String) o;
        char[] chars = new char[s.length()];
        // The loop walks backward in pairs, so the key alignment depends on the string's end: for
        // length 3, index 2 is XORed with 0x2E, index 1 with 0x43 and index 0 with 0x2E, then i
        // becomes -1 and the loop breaks.
        for (int i = s.length() - 1; i >= 0; i--) {
            chars[i] = (char) (s.charAt(i) ^ 0x2E);
            i -= 1;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ 0x43);
        }
        return new String(chars);
    }
}
