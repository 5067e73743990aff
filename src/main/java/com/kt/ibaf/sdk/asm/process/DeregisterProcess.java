/*
 * Runs one Deregister request in two steps driven by OperationHandler callbacks. onStart parses
 * the JSON, finds the authenticator record and sends a key command through OperationRouter;
 * onResult reads the authenticator's status, deletes the matching registration row only on status
 * 0, and answers. The fields args and authenticatorRecord carry state from onStart to onResult, so
 * onResult depends on onStart having reached the dispatch. Every path ends in sendResponse, which
 * hands the status and the response JSON to the owning AsmProcessor, and every local failure
 * answers status 1.
 */
package com.kt.ibaf.sdk.asm.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenteren.fido.uaf.util.Base64URLHelper;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.db.AuthDatabaseHelper;
import com.kt.ibaf.sdk.asm.uaf.asm.api.ASMResponse;
import com.kt.ibaf.sdk.asm.uaf.asm.api.DeregisterIn;
import com.kt.ibaf.sdk.asm.uaf.asm.api.DeregisterRequest;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthStatusCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.KeyAuthCommand;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.common.CryptoUtil;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

/**
 * The ASM's Deregister request: asks the authenticator to forget the key (DEREGISTER_CMD with
 * the KeyID and the key handle access token), then forgets the registration in the ASM database
 * and answers the status.
 */
public class DeregisterProcess extends OperationHandler {
    private final Activity activity;
    private final AsmProcessor owner;
    private final String requestJson;
    private final AuthDatabaseHelper authDb;
    private AsmAuthenticatorRecord authenticatorRecord;
    private DeregisterIn args;

    public DeregisterProcess(Activity activity, AsmProcessor owner, String requestJson) {
        this.activity = activity;
        this.owner = owner;
        this.requestJson = requestJson;
        authDb = AuthDatabaseHelper.getInstance(activity);
    }

    @Override
    public void onStart() {
        DeregisterRequest request = DJsonParser.fromJson(requestJson, DeregisterRequest.class);
        args = request != null ? request.getArgs() : null;
        // A missing request, missing arguments, AppID or KeyID answers 1 at once, before the
        // database or the authenticator is touched.
        if (args == null || args.getAppID() == null || args.getKeyID() == null) {
            sendResponse((short) 1);
            return;
        }
        // An index with no stored record also answers 1, and no command is built for it.
        authenticatorRecord = authDb.getAuthenticatorInfo(request.getAuthenticatorIndex());
        if (authenticatorRecord == null) {
            sendResponse((short) 1);
            return;
        }
        try {
            // The AppID bytes go into the command and also into the key handle access token below.
            byte[] appId = args.getAppID().getBytes();
            KeyAuthCommand command = new KeyAuthCommand();
            command.setAuthenticatorIndex((byte) request.getAuthenticatorIndex());
            command.setAppId(appId);
            // The KeyID comes base64url-encoded in the request and is decoded to raw bytes for the
            // command.
            command.setKeyId(Base64URLHelper.decode(args.getKeyID()));
            // The access token combines the AppID bytes, the ASM token from the database, a user
            // key and a signed challenge made from the activity. Any exception while building the
            // command lands in the catch and answers 1.
            command.setKeyHandleAccessToken(CryptoUtil.buildKeyHandleAccessToken(appId, authDb.getAsmToken(),
                    CryptoUtil.generateUserKey(), CryptoUtil.createSignedChallenge(activity)));

            Intent intent = new Intent("kt.ibaf.sdk.intent.FIDO_AUTHENTICATOR_OPERATION");
            intent.putExtra("command", command.encode());
            // No answer is sent here; the authenticator's reply comes back later as a Bundle in
            // onResult.
            OperationRouter.getInstance().dispatch(activity, intent, owner.getAuthnrListener());
        } catch (Exception e) {
            Logger.error(e);
            sendResponse((short) 1);
        }
    }

    @Override
    public void onResult(Bundle bundle) {
        try {
            // The reply is a byte array in the bundle, and parsing it gives the authenticator's
            // own status code.
            short status = AuthStatusCommand.parse(bundle.getByteArray(dc.ʒ͍̒͏(1981833000))).getStatusCode();
            // The row for this AAID and KeyID is deleted only when the authenticator reports
            // success (0), so a failed deregistration keeps the local registration.
            if (status == 0) {
                authDb.deleteRegisterInfo(authenticatorRecord.getAaid(), args.getKeyID());
            }
            // The authenticator status is always converted to an ASM status code before the answer
            // goes out, on success too.
            sendResponse(CryptoUtil.toAsmStatusCode(status));
        } catch (Exception e) {
            Logger.error(e);
            // A missing bundle entry or an unparsable reply answers 1.
            sendResponse((short) 1);
        }
    }

    @Override
    public void onFinish() {
    }

    /**
     * Only the status is set, and responseData stays null because Deregister returns no data; the
     * status goes out both as text and inside the JSON.
     */
    private void sendResponse(short statusCode) {
        ASMResponse<Object> response = new ASMResponse<>();
        response.setStatusCode(statusCode);
        owner.finishWithResult(String.valueOf(statusCode), response.toJson());
    }
}
