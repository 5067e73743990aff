/*
 * Runs wholly inside start: decode the command, find the authenticator record by index, compare
 * the stored key handle access token for the KeyID with the command's, delete the key and clear
 * the enrolment, then report through sendResult. No screen is shown, so handleResult does nothing.
 * The response status begins as failure, and only the two token paths change it.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthStatusCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.KeyAuthCommand;
import com.kt.ibaf.sdk.authnr.AuthActivityHandler;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorRecord;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

import java.util.Arrays;

/**
 * The authenticator's DEREGISTER_CMD (0x3404, FIDO UAF Authenticator Commands): forgets the key of
 * the KeyID when the key handle access token matches the one it was registered with, then lets the
 * authenticator forget the user's enrolment; answers DEREGISTER_CMD_RESPONSE (0x3604).
 */
public class DeregisterOperation implements Operation {
    /**
     * Status sent when a stored token exists for the KeyID but differs from the command's token.
     */
    private static final short UAF_CMD_STATUS_ACCESS_DENIED = 0x02;

    private final Activity activity;
    private final byte[] commandBytes;
    private final AuthenticatorDatabase keyStore;
    private AuthnrResultListener callback;
    private final AuthStatusCommand response = new AuthStatusCommand();

    public DeregisterOperation(Activity activity, byte[] command, AuthnrResultListener callback) {
        this.activity = activity;
        this.commandBytes = command;
        this.callback = callback;
        this.keyStore = AuthenticatorDatabase.getInstance(activity);
    }

    @Override
    public void start() {
        // Starts at 1, failure, which stays when the record or the stored token is missing, the
        // delete returns false, or decoding throws.
        response.setStatusCode((short) 1);
        try {
            KeyAuthCommand command = KeyAuthCommand.decode(commandBytes);
            AuthenticatorRecord keyRecord = keyStore.getAuthenticator(command.getAuthenticatorIndex());
            if (keyRecord != null) {
                byte[] aaid = keyRecord.getAaid();
                byte[] khAccessToken = keyStore.getKhAccessToken(aaid, command.getKeyId());
                // A null token in the command never equals a stored one, so it is denied too.
                if (khAccessToken != null && !Arrays.equals(khAccessToken, command.getKeyHandleAccessToken())) {
                    response.setStatusCode(UAF_CMD_STATUS_ACCESS_DENIED);
                } else if (khAccessToken != null && keyStore.deleteKeyInfo(aaid, command.getKeyId())) {
                    response.setStatusCode((short) 0);
                    // The enrolment is removed only after the key row was deleted.
                    AuthActivityHandler authenticator = OperationRouter.createAuthenticator(activity, aaid);
                    if (authenticator != null) {
                        authenticator.removeEnrollment(keyStore, aaid, null);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        // Runs after the catch, so every path, including exceptions, reports.
        sendResult();
    }

    @Override
    public void handleResult(int requestCode, Bundle bundle) {
        // no screen takes part in a deregistration
    }

    @Override
    public void sendResult() {
        Bundle bundle = new Bundle();
        try {
            // If encoding fails, the Bundle lacks the response bytes, but RESULT_OK is still sent.
            bundle.putByteArray(dc.ʒ͍̒͏(1981833000), response.encode());
        } catch (AuthException ex) {
            Logger.logError(ex);
        }
        Intent data = new Intent();
        data.putExtra(dc.ǌ̒ʑǎ(-963544244), bundle);
        if (callback != null) {
            callback.onResult(Activity.RESULT_OK, data);
            // Dropping the listener makes later calls of sendResult report nothing.
            callback = null;
        }
    }
}
