/*
 * Runs one OpenSettings request in the same two steps as DeregisterProcess, but with no arguments
 * and no database. onStart parses only the base request and sends a FlagCommand for its
 * authenticator index; onResult turns the authenticator's reply status into the ASM status. Every
 * local failure answers 1.
 */
package com.kt.ibaf.sdk.asm.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kt.ibaf.sdk.asm.uaf.asm.api.ASMRequest;
import com.kt.ibaf.sdk.asm.uaf.asm.api.ASMResponse;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.FlagCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.ResponseEncoder;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.common.CryptoUtil;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

/**
 * The ASM's OpenSettings request: asks the authenticator to show its settings (OPEN_SETTINGS_CMD;
 * the passcode authenticator lets the user change the passcode) and answers the status.
 */
public class OpenSettingsProcess extends OperationHandler {
    private final Activity activity;
    private final AsmProcessor owner;
    private final String requestJson;

    public OpenSettingsProcess(Activity activity, AsmProcessor owner, String requestJson) {
        this.activity = activity;
        this.owner = owner;
        this.requestJson = requestJson;
    }

    @Override
    public void onStart() {
        ASMRequest request = DJsonParser.fromJson(requestJson, ASMRequest.class);
        // Only an unparsable request is refused; the authenticator index is not checked against
        // the database here.
        if (request == null) {
            sendResponse((short) 1);
            return;
        }
        try {
            FlagCommand command = new FlagCommand();
            // Casting the short index to a byte keeps only its low 8 bits.
            command.setAuthenticatorIndex((byte) request.getAuthenticatorIndex());
            Intent intent = new Intent("kt.ibaf.sdk.intent.FIDO_AUTHENTICATOR_OPERATION");
            intent.putExtra("command", command.encode());
            OperationRouter.getInstance().dispatch(activity, intent, owner.getAuthnrListener());
        } catch (Exception e) {
            Logger.error(e);
            sendResponse((short) 1);
        }
    }

    @Override
    public void onResult(Bundle bundle) {
        try {
            // The reply is parsed with ResponseEncoder rather than AuthStatusCommand, and only its
            // status code is used.
            short status = ResponseEncoder.parse(bundle.getByteArray(dc.ʒ͍̒͏(1981833000))).getStatusCode();
            sendResponse(CryptoUtil.toAsmStatusCode(status));
        } catch (Exception e) {
            Logger.error(e);
            sendResponse((short) 1);
        }
    }

    @Override
    public void onFinish() {
    }

    /**
     * Answers with the status only, since OpenSettings carries no response data.
     */
    private void sendResponse(short statusCode) {
        ASMResponse<Object> response = new ASMResponse<>();
        response.setStatusCode(statusCode);
        owner.finishWithResult(String.valueOf(statusCode), response.toJson());
    }
}
