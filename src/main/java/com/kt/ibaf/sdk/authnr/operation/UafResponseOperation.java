/*
 * Answers an authenticator command carried as raw request bytes and reports an encoded status
 * response to a result listener. start parses the command. When the command code is the settings
 * code, it resolves the authenticator's AAID by stored index, builds a handler for it and opens
 * its settings, sending nothing itself on that path. Any other command, a missing handler or a
 * failure encodes a status-only response and delivers it at once. handleResult encodes a status
 * read from a returned bundle. sendResult wraps the bytes in an Intent and hands it to the
 * listener a single time.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.db.AsmStringDecoder;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.CommandStringDecoder;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.FlagCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.ResponseEncoder;
import com.kt.ibaf.sdk.authnr.AuthActivityHandler;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

public class UafResponseOperation implements Operation {
    /**
     * Compared with the parsed command code, so a request whose command is 0x3406 takes the
     * settings path in start.
     */
    private static final short OPEN_SETTINGS_CMD = 0x3406;

    private Activity activity;
    private byte[] request;

    /**
     * Stays null until a status is encoded, and goes back to null if encoding fails; sendResult
     * then omits the byte array.
     */
    private byte[] response = null;
    /**
     * Cleared after the first delivery, so later sendResult calls only log.
     */
    private AuthnrResultListener callback;

    public UafResponseOperation(Activity activity, byte[] request, AuthnrResultListener callback) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void start() {
        ResponseEncoder encoder = new ResponseEncoder();
        try {
            // A parse failure throws out of the whole block and is answered by one of the catch
            // clauses.
            FlagCommand command = FlagCommand.parse(request);

            encoder.setStatusCode((short) 0x01);

            short cmd = command.getCommand();
            if(cmd == OPEN_SETTINGS_CMD){
                AuthenticatorDatabase authnrDB  = AuthenticatorDatabase.getInstance(activity);
                // The index from the command selects the stored authenticator entry, and its AAID
                // decides which handler is created.
                byte[] aaid = authnrDB.getAuthenticator(command.getAuthenticatorIndex()).getAaid();

                AuthActivityHandler authenticator = OperationRouter.createAuthenticator(activity, aaid);
                if (authenticator == null) {
                    // Authenticator not found
                    response = encoder.encode();
                    sendResult();
                    return;
                }
                // No response is encoded or sent here, so the listener is not notified by start on
                // this path.
                authenticator.openSettings(aaid, null);
            }
            else{
                response = encoder.encode();
                sendResult();
            }

        } catch (AuthException e) {
            Logger.printException(e);
            encoder.setStatusCode((short) 0x01);
            // Even when encoding fails, sendResult still runs, so the listener receives an Intent
            // without response bytes.
            try { response = encoder.encode(); } catch (AuthException ignored) { response = null; }
            Logger.error(CommandStringDecoder.decode("") + ByteHelper.byteArrayToHexString(response));
            sendResult();
        } catch (Exception e) {
            Logger.printException(e);
            encoder.setStatusCode((short) 0x01);
            try { response = encoder.encode(); } catch (AuthException ignored) { response = null; }
            sendResult();
        }
    }

    @Override
    public void handleResult(int resultCode, Bundle data) {
        ResponseEncoder encoder = new ResponseEncoder();
        // With no bundle the status is 0.
        encoder.setStatusCode((data != null) ? data.getShort(dc.ȒƏˎ͌(-871481739)) : (short) 0);
        try {
            response = encoder.encode();
        } catch (AuthException e) {
            response = null;
        }

        Logger.debug(AsmStringDecoder.decode((Object) "") + ByteHelper.byteArrayToHexString(response));

        sendResult();
    }

    @Override
    public void sendResult() {
        Logger.info(CommandStringDecoder.decode(""));
        Bundle b = new Bundle();
        if (response != null) {
            b.putByteArray(dc.ʒ͍̒͏(1981833000), response);
        }
        Intent it = new Intent();
        it.putExtra(dc.ǌ̒ʑǎ(-963544244), b);
        // Only the first call reaches the listener, because the reference is nulled right after.
        if (callback != null) {
            callback.onResult(Activity.RESULT_OK, it);
            callback = null;
        } else {
            Logger.info(AsmStringDecoder.decode((Object) ""));
        }
    }

}
