/*
 * Handles a sign command in two phases. start() parses the command, looks up the stored
 * authenticator record by index and launches user verification through the handler chosen for its
 * aaid; failures before that point send status 1 or 2 at once. When verification returns, the
 * router calls handleResult. It derives a symmetric key with PBKDF2 from session QR data and the
 * record's wrap key, unwraps the supplied key handles and keeps only those whose access token
 * matches. A single match is signed using a counter stored in the database, while several matches
 * are returned as a list of user names and handles. command, keyRecord and response are fields
 * because they carry state from start() into handleResult.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.auth.crypto.CryptoHelper;
import com.zenteren.fido.uaf.auth.crypto.PBKDF2;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.ExtendedAuthCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.ExtensionTlv;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.KeyHandleEntry;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.RegistrationCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.SignRequestCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.SignResponse;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.TlvCommand;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.RawKeyHandle;
import com.kt.ibaf.sdk.authnr.AuthActivityHandler;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorRecord;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.common.SdkSession;
import com.xshield.dc;

import java.util.ArrayList;
import java.util.Arrays;

public class SignOperation implements Operation {
    // ctor
    public SignOperation(Activity activity, byte[] cmd, AuthnrResultListener callback) {
        this.activity = activity;
        this.commandBytes = cmd;
        this.callback = callback;
        // The database instance is resolved here and used both for the record lookup and for
        // reading and updating the sign counter.
        this.keyStore = AuthenticatorDatabase.getInstance(activity);
    }


    // start handler
    @Override
    public void start() {
        response = new SignResponse();

        try {
            command = RegistrationCommand.parse(commandBytes);
            // Status defaults to 1, so each early sendResult below reports failure unless the
            // status is overwritten.
            response.setStatus((short) 1);

            byte[] aaid = null;
            if (command.getCommand() != 13315) {
                sendResult();
                return;
            }

            // get key from storage
            keyRecord = keyStore.getAuthenticator(command.getAuthenticatorIndex());
            // An unknown authenticator index is answered with the default status 1.
            if (keyRecord == null) {
                sendResult();
                return;
            }
            // create authenticator depending on aaid
            aaid = keyRecord.getAaid();
            AuthActivityHandler authActivity = OperationRouter.createAuthenticator(activity, aaid);
            // A stored aaid with no matching handler is answered with status 2 instead.
            if (authActivity == null) {
                response.setStatus((short) 2);
                sendResult();
                return;
            }

            // start verification
            authActivity.startAuthentication(aaid, null);
        } catch (Exception ex) {
            Logger.logError(ex);
            response.setStatus((short) 1);
            Logger.logDebug(AsmStrings.decodeText(""));
            sendResult();
        }
    }


    // handleResult handler
    @Override
    public void handleResult(int requestCode, Bundle bundle) {
        // With a null bundle nothing is sent at all, though the router always passes a non-null
        // bundle.
        if (bundle != null) {
            short responseStatus = bundle.getShort(dc.ȒƏˎ͌(-871481739));
            String msg = AsmStrings.decodeText(dc.ɍȎʒ̎(1178363319)) + responseStatus;
            Logger.logInfo(msg);

            try {
                // Only requestCodeAuthenticate (10001) proceeds, and any other code gets status 1;
                // a non-zero verification status is copied into the response unchanged.
                if (requestCode == OperationRouter.requestCodeAuthenticate) {
                    if (responseStatus != 0x0000) {
                        response.setStatus(responseStatus);
                        sendResult();
                        return;
                    }

                    // 암호키 생성
                    byte[] symKey = null;
                    String key = SdkSession.getInstance().getQrData();
                    if (StringUtil.isEmpty(key)) {
                        response.setStatus((short) 1);
                        sendResult();
                        return;
                    }
                    try {
                        // The QR text is the password and the record's wrap key is the second
                        // argument, with 1024 iterations and a length argument of 32; a failure is
                        // only logged, and the resulting null key gives status 1 below.
                        symKey = PBKDF2.generateKey(key.toCharArray(), keyRecord.getWrapKey(), 1024, 32);
                    } catch (Exception ex) {
                        Logger.logError(ex);
                    }
                    if (symKey == null) {
                        response.setStatus((short) 1);
                        sendResult();
                        return;
                    }

                    // 주어진 키목록 중 유효한 키 확인
                    ArrayList<byte[]> keyList = command.getKeyHandles();
                    // A null result means bad inputs or an unwrap error (status 1); an empty list
                    // means no handle carries the token (status 2).
                    ArrayList<RawKeyHandle> list = filterKeyHandles(symKey, keyList, command.getKeyHandleAccessToken());
                    Logger.logVerbose(TlvCommand.decodeText("") + (list != null ? list.size() : 0));
                    if (list == null) {
                        response.setStatus((short) 1);
                        sendResult();
                        return;
                    } else if (list.size() == 0) {
                        response.setStatus((short) 2);
                        sendResult();
                        return;
                    } else if (list.size() == 1) {
                        RawKeyHandle handle = list.get(0);
                        //서명 구하기
                        ExtendedAuthCommand signCommand = signResponse(command, keyRecord, handle);
                        // A null here covers a negative stored counter, a failed counter update or
                        // a signing error.
                        if (signCommand == null)
                        {
                            response.setStatus((short) 2);
                            sendResult();
                            return;
                        }
                        response.setStatus((short) 0);
                        response.setExtendedAuth(signCommand);
                    } else {
                        ArrayList<KeyHandleEntry> keyHandles = buildKeyList(symKey, keyList, command.getKeyHandleAccessToken());
                        response.setStatus((short) 0);
                        response.setKeyHandles(keyHandles);
                    }
                } else {
                    response.setStatus((short) 1);
                }
            } catch (Exception ex) {
                // Any exception sets status 1 and falls through to the single sendResult below.
                response.setStatus((short) 1);
            }

            sendResult();
        }
    }


    // result handler
    @Override
    public void sendResult() {
        Logger.logInfo(AsmStrings.decodeText(""));
        Bundle bundle = new Bundle();
        // This guarantees encode always has an object, defaulting to status 1.
        if (this.response == null) {
            this.response = new SignResponse();
            this.response.setStatus((short) 1);
        }

        try {
            // If encoding throws, the error is only logged, and the listener is neither called nor
            // cleared.
            byte[] resultData = this.response.encode();
            Logger.logVerbose(ByteHelper.byteArrayToHexString(resultData));
            if (resultData != null)
                bundle.putByteArray(dc.ʒ͍̒͏(1981833000), resultData);

            Intent intent = new Intent();
            intent.putExtra(dc.ǌ̒ʑǎ(-963544244), bundle);

            if (callback != null) {
                callback.onResult(Activity.RESULT_OK, intent);
                this.callback = null;
            } else
                Logger.logInfo(TlvCommand.decodeText(""));
        } catch (AuthException ex) {
            Logger.logError(ex);
        }
    }


    // utility functions
    private ArrayList<RawKeyHandle> filterKeyHandles(byte[] symKey, ArrayList<byte[]> keyList, byte[] token) {
        // Bad inputs return null, which keeps them apart from "no match" (an empty list); one
        // failed unwrap aborts the whole filter with null rather than skipping that handle.
        if (ByteHelper.isEmpty(symKey) || (keyList == null) || ByteHelper.isEmpty(token)) {
            Logger.logDebug(TlvCommand.decodeText("") + symKey + AsmStrings.decodeText("") + keyList + TlvCommand.decodeText("") + token);
            return null;
        }

        ArrayList<RawKeyHandle> keyhandles = new ArrayList<RawKeyHandle>();

        try {
            for (byte[] item : keyList) {
                RawKeyHandle rawKeyHandle = RawKeyHandle.restoreRawKeyHandle(symKey, item);
                // A handle is kept only when its unwrapped access token equals the request's token
                // byte for byte.
                if (Arrays.equals(rawKeyHandle.getKHAccessToken(), token)) {
                    keyhandles.add(rawKeyHandle);
                }
            }
        } catch (AuthException ex) {
            Logger.logError(ex);
            return null;
        }

        return keyhandles;
    }


    private ArrayList<KeyHandleEntry> buildKeyList(byte[] symKey, ArrayList<byte[]> keyList, byte[] token) {
        if (ByteHelper.isEmpty(symKey) || (keyList == null) || ByteHelper.isEmpty(token)) {
            Logger.logDebug(TlvCommand.decodeText("") + symKey + AsmStrings.decodeText("") + keyList + TlvCommand.decodeText("") + token);
            return null;
        }

        ArrayList<KeyHandleEntry> list = new ArrayList<KeyHandleEntry>();

        try {
            for (byte[] item : keyList) {
                RawKeyHandle rawKeyHandle = RawKeyHandle.restoreRawKeyHandle(symKey, item);
                if (Arrays.equals(rawKeyHandle.getKHAccessToken(), token)) {
                    // Each entry pairs the user name from the unwrapped handle with the original
                    // wrapped bytes, not the unwrapped ones.
                    KeyHandleEntry entry = new KeyHandleEntry(rawKeyHandle.getUserName(), item);
                    list.add(entry);
                }
            }
        } catch (AuthException ex) {
            Logger.logError(ex);
            return null;
        }

        return list;
    }


    /**
     * The method builds the signed data for one unwrapped handle and signs it with the handle's
     * private key, returning null on failure so the caller can report status 2.
     */
    private ExtendedAuthCommand signResponse(RegistrationCommand signRequest, AuthenticatorRecord keyInfo, RawKeyHandle rawKeyHandle) {
        ExtendedAuthCommand response = new ExtendedAuthCommand();

        try {
            // flags
            boolean isExtra = ((signRequest.getTransactionContent() != null) && (signRequest.getTransactionContent().length > 0));
            // Flags are 2 when the transaction content is non-empty and 1 otherwise; for example,
            // null or zero-length content gives 1, and no hash is set.
            int flags = (isExtra ? 2 : 1);

            // 서명응답생성
            SignRequestCommand subCommand = new SignRequestCommand();
            subCommand.setAaid(keyInfo.getAaid());

            // set extension
            ExtensionTlv extension = new ExtensionTlv();
            extension.setAlgorithm(keyInfo.getAuthenticationAlg());
            extension.setFlags((byte) flags);
            extension.setAuthenticatorType(keyInfo.getAuthenticatorType());
            subCommand.setAssertionInfo(extension);

            // set authenticator nonce
            byte[] value = new byte[10];
            CryptoHelper.generateRandom(value);
            subCommand.setAuthenticatorNonce(value);

            // set final challenge
            subCommand.setFinalChallenge(signRequest.getFinalChallenge());

            // add transaction content hash
            if (flags == 2)
                subCommand.setTransactionContentHash(CryptoHelper.hashWithSHA256(signRequest.getTransactionContent()));
            else
                subCommand.setTransactionContentHash(null);

            // add KeyID
            subCommand.setKeyId(rawKeyHandle.getKeyId());
            Logger.logVerbose(AsmStrings.decodeText("") + ByteHelper.byteArrayToHexString(rawKeyHandle.getKeyId()));

            // sign counter
            int counter = keyStore.getSignCounter(keyInfo.getAaid(), rawKeyHandle.getKeyId());
            if (counter < 0) return null;
            counter++;
            if (!keyStore.updateSignCounter(keyInfo.getAaid(), rawKeyHandle.getKeyId(), counter))
                return null;
            subCommand.setCounter(counter);

            // signature
            response.setSignedData(subCommand);
            short algorithm = keyInfo.getAuthenticatorType();
            response.setSignature(CryptoHelper.sign(CryptoHelper.getPrivateKeyfromBytes(rawKeyHandle.getUPrivKey(), algorithm), response.encodeSignedData(), algorithm));
        } catch (AuthException ex) {
            // An AuthException from any step above returns null instead of a partly filled
            // response.
            Logger.logDebug(TlvCommand.decodeText("") + ex.getMessage());
            return null;
        }

        return response;
    }


    // member variables
    private Activity activity;
    private AuthnrResultListener callback;
    private byte[] commandBytes;
    /**
     * A new response is created at each start() and its status is updated across both phases.
     */
    private SignResponse response = null;
    private RegistrationCommand command;
    private AuthenticatorDatabase keyStore = null;
    /**
     * The record is set in start() and read in handleResult for the wrap key, aaid and algorithm
     * values.
     */
    private AuthenticatorRecord keyRecord = null;
}
